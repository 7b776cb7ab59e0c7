// Changes a row's order in place: asks for the new order and saves it through the page's step.
function modifyIt(element, code, url) {
    var it = prompt('排序', $(element).text());
    if (it === null)
        return;
    $.post(url, { code: code, it: it }, function (data) {
        if (data.result)
            $(element).text(it);
        showMsg(data.message);
    }, 'json');
}
