// The dialog list reloads itself every 30 seconds; the footer's button sets the signed-in user online
// or away as customer service staff.
function initAiInterval() {
    setInterval(function () {
        location.href = location.pathname;
    }, 30000);
}

function modifyCusServiceStatus(online) {
    $.post('FrmQuestionResponse.modifyStaffStatus', { online: online }, function (data) {
        if (data.result)
            $('#statusBtn').text(online ? '暂时离开' : '我在线上')
                .attr('onclick', 'modifyCusServiceStatus(' + !online + ')');
        showMsg(data.message);
    }, 'json');
}
