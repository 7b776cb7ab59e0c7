// Stand-in for the framework's page result: what a page step hands back to be written out.
package cn.cerc.mis.core;

public interface IPage {

    IForm getForm();

    /** The HTML of the page, or "redirect:" followed by the address to go to. */
    String execute() throws Exception;
}
