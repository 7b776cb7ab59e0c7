/*
 * Builds the page that maps where the account sets are: a help toolbar with usage tips and the
 * count of available account sets, a kanban header when the client is a kanban, a hot map, and a
 * device-switch box. All of these are added to one UICustomPage, which execute returns. The map is
 * given the name of this form's getPositionList, which returns the point set from OurInfoPosition
 * as JSON under "list". Phone clients get no device box.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.local.cn.amap.AMapInfo;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.vcl.UIA;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.forms.OurInfoPosition;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.options.corp.CustomCorpNoShowName;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.amap.UIHotMap;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;

@Webform(module = "admin", name = "帐套地理分布图", group = MenuGroupEnum.其它工具)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmOurInfoHotMap extends CustomForm {

    /**
     * Resolves the kanban header title from this form's menu code.
     */
    @Autowired
    private MenuList menuList;
    /**
     * Supplies every image path used by the kanban background, the kanban header and the device
     * box.
     */
    @Autowired
    private ImageConfig imageConfig;

    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.addScriptFile("js/hotmap.js");
        // The script targets the element with id deviceBox that is created near the end of
        // execute, so renaming either side breaks the link; on phone clients that element is never
        // created.
        page.addScriptCode(html -> html.println("initDeviceIcon('deviceBox');"));

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("1、滑动鼠标滚轮可放大和缩小地图页面"));
        section1.addLine(Lang.as("2、对着地图按住鼠标左键滑动可移动地图"));
        
        // The same position service gives the total shown here and the point list returned by
        // getPositionList.
        OurInfoPosition ourInfo = Application.getBean(this, OurInfoPosition.class);
        UISheetHelp section2 = new UISheetHelp(toolbar);
        section2.setCaption(Lang.as("数据汇总"));
        section2.addLine(String.format(Lang.as("可用帐套数量：%s"), ourInfo.getTotal(this)));

        // The simple class name is used both as the menu code for the title lookup and as the site
        // of the device toggle link, so renaming the class changes both.
        String menuCode = this.getClass().getSimpleName();
        if (getClient().isKanban()) {
            new UIImage(page.getContent())
                    .setSrc(imageConfig.Kanban_Bg())
                    .setCssClass("kanbanBg");

            String corpName = CustomCorpNoShowName.getShortName(this);
            UIDiv header = new UIDiv(page.getContent()).setCssClass("kanbanHeader");
            UIDiv headerBg = new UIDiv(header);
            new UIDiv(headerBg);
            new UIImage(headerBg).setSrc(imageConfig.Kanban_Header_Bg());
            new UIDiv(headerBg);
            UIDiv headerContent = new UIDiv(header);
            new UIDiv(headerContent).setText(corpName);
            UIDiv headerTitle = new UIDiv(headerContent);
            // Prefers the menu's short name and falls back to its full name when the short one is
            // empty.
            String headTitle = menuList.getShortName(menuCode);
            if (Utils.isEmpty(headTitle)) {
                headTitle = menuList.getName(menuCode);
            }
            new UISpan(headerTitle).setText(headTitle);
            UIDiv headerIcon = new UIDiv(headerContent);
            new UISpan(headerIcon).setText("").setCssClass("currentTime");
            String deviceId = getClient().getId();
            // Keeps only the last six characters, uppercased, when the id is longer than six; e.g.
            // "device-ab12cd" (13 chars) becomes "AB12CD", while an id of six characters or fewer
            // is shown unchanged and not uppercased.
            if (!Utils.isEmpty(deviceId) && deviceId.length() > 6) {
                deviceId = deviceId.substring(deviceId.length() - 6).toUpperCase();

            }
            new UISpan(headerIcon).setText(deviceId);
            UIA deviceToggle = new UIA(headerIcon);

            // The toggle links back to this same form with device=pc; the two images added below
            // are its normal and hover icons.
            UrlRecord urlRecord = new UrlRecord();
            urlRecord.setSite(menuCode);
            urlRecord.putParam("device", "pc");
            deviceToggle.setHref(urlRecord.getUrl());
            new UIImage(deviceToggle).setSrc(imageConfig.Kanban_Icon_Pc());
            new UIImage(deviceToggle).setSrc(imageConfig.Kanban_Icon_Pc_Hover());
        }

        //地图配置
        UIHotMap map = new UIHotMap(page, page.getContent(), "FrmOurInfoHotMap.getPositionList");
        map.setPosition("108.919244,34.539972");
        // Kanban mode drives the map as well as the header built above.
        map.setKanban(getClient().isKanban());

        if (!getClient().isPhone()) {
            UIDiv deviceBox = new UIDiv(page.getContent());
            deviceBox.setId("deviceBox");
            // In kanban mode the box stays empty; otherwise it holds the kanban icon plus a hover
            // icon hidden by inline style.
            if (!getClient().isKanban()) {
                new UIImage(deviceBox)
                        .setSrc(imageConfig.Device_Kanban());
                new UIImage(deviceBox)
                        .setSrc(imageConfig.Device_Kanban_Hover())
                        .setCssStyle("display: none;");
            }
        }
        return page;
    }

    //获取需要标示的点数据
    public IPage getPositionList() {
        JsonPage jspPage = new JsonPage(this);

        OurInfoPosition ourInfo = Application.getBean(this, OurInfoPosition.class);
        // Any exception from getList returns a failed result carrying the exception message and no
        // "list" key; on success the set goes under "list" and the result is true with "success".
        try {
            Set<AMapInfo> list = ourInfo.getList(this);
            jspPage.put("list", list);
        } catch (Exception e) {
            return jspPage.setResultMessage(false, e.getMessage());
        }
        return jspPage.setResultMessage(true, "success");
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
    
}
