// Refreshes the page every so many milliseconds, until the footer's button stops it.
var autoUpdateTimer = null;

function initAutoUpdateEvent(interval) {
    autoUpdateTimer = setInterval(function () {
        location.href = location.pathname;
    }, Number(interval));
}

function toggleAutoUpdate(interval) {
    var button = $('footer button').filter(function () {
        return /toggleAutoUpdate/.test($(this).attr('onclick'));
    });
    if (autoUpdateTimer) {
        clearInterval(autoUpdateTimer);
        autoUpdateTimer = null;
        button.text('开启自动刷新');
    } else {
        initAutoUpdateEvent(interval);
        button.text('关闭自动刷新');
    }
}
