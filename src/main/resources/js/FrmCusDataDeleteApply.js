// Deletes the data of an application once the user confirms.
function deleteData(name, deleteNo) {
    if (confirm('确定要删除 ' + name + ' 的数据吗？'))
        location.href = 'FrmCusDataDeleteApply.delete?deleteNo=' + encodeURIComponent(deleteNo);
}
