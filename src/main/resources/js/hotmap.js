// The kanban icon of the map's PC page: its hover image while the pointer is over the box, and a
// click opens the same page as a kanban screen.
function initDeviceIcon(id) {
    var images = $('#' + id + ' img');
    $('#' + id).hover(function () {
        images.eq(0).hide();
        images.eq(1).show();
    }, function () {
        images.eq(1).hide();
        images.eq(0).show();
    });
    images.css('cursor', 'pointer').click(function () {
        location.href = location.pathname + '?device=kanban';
    });
}
