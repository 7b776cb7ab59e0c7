// Stand-in for the framework's plugin marker: a bean that adds to a page of the product.
package cn.cerc.mis.plugins;

public interface Plugin {
}
