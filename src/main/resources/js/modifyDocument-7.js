// The edit page of a document: its head form and the lines of its grid are saved together
// (saveTran), by hand or, once something changed, every so many seconds (initTran).
var tranChanged = false;

function initTran(seconds) {
    $(document).on('change', 'form :input', onGridEdit);
    if (Number(seconds) > 0)
        setInterval(function () {
            var button = $('button[onclick^="saveTran("]');
            if (tranChanged && button.length)
                button.click();
        }, Number(seconds) * 1000);
}

/** Marks the document as changed. */
function onGridEdit() {
    tranChanged = true;
}

/** Posts the button's form as the head and the grid's lines as the body to the step at url. */
function saveTran(url, button) {
    var data = { head: {}, fields: [], body: [] };
    $(button.form).serializeArray().forEach(function (item) {
        data.head[item.name] = item.value;
    });
    $('table.dbgrid[data-fields]').each(function () {
        var fields = $(this).attr('data-fields').split(',');
        $(this).find('tr[id]').filter(function () {
            return /^tr\d+$/.test(this.id) && $(this).find(':input').length > 0;
        }).each(function () {
            var row = {};
            $(this).children('td').each(function (i) {
                var input = $(this).find(':input');
                if (fields[i])
                    row[fields[i]] = input.length === 0 ? $(this).text() : input.is(':checkbox') ? input.prop('checked') : input.val();
            });
            data.body.push(row);
        });
        fields.forEach(function (field) {
            if (field && data.fields.indexOf(field) < 0)
                data.fields.push(field);
        });
    });
    data.body = data.body.map(function (row) {
        return data.fields.map(function (field) { return row[field]; });
    });
    $.post(url, { data: JSON.stringify(data) }, function (result) {
        if (!result.result) {
            showMsg(result.message);
            return;
        }
        tranChanged = false;
        if (result.data === 'reload' && result.url) {
            alert(result.message);
            location.href = result.url;
        } else
            showMsg(result.message);
    }, 'json');
}

/** Shows the groups of a tab form one at a time, chosen by their captions. */
function initTabModel() {
    $('form[data-tab-model]').each(function () {
        var captions = $(this).children('h3').css('cursor', 'pointer');
        captions.on('click', function () {
            captions.each(function () {
                $(this).nextUntil('h3, .buttons').hide();
            });
            $(this).nextUntil('h3, .buttons').show();
        });
        captions.first().click();
    });
}
