// The area selects of a page (省份 → 城市 → 县区 → 街道): choosing one level gives the choices of
// the level below, from the areas that the program keeps (TFrmBaseArea lists them).
var areaLevels = ['Area1_', 'Area2_', 'Area3_', 'Area4_'];

function page_main() {
    areaLevels.forEach(function (name, level) {
        var select = $('select[name=' + name + ']');
        // a level with nothing chosen starts at 请选择
        if (select.find('option[selected]').length === 0)
            select.prepend('<option value="">请选择</option>').val('');
        select.on('change', function () {
            areaLevels.slice(level + 1).forEach(function (lower) {
                $('select[name=' + lower + ']').html('<option value="">请选择</option>');
            });
            if (this.value !== '' && level < areaLevels.length - 1)
                loadArea(level + 1);
        });
    });
}

/** Fills the select of the level from the areas under the levels chosen above it. */
function loadArea(level) {
    var parents = {};
    areaLevels.slice(0, level).forEach(function (name) {
        parents[name] = $('select[name=' + name + ']').val();
    });
    $.get('TFrmBaseArea', parents, function (html) {
        var options = $($.parseHTML(html)).find('select[name=' + areaLevels[level] + '] option');
        $('select[name=' + areaLevels[level] + ']').append(options.removeAttr('selected')).val('');
    });
}
