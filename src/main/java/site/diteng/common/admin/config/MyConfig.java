package site.diteng.common.admin.config;

/**
 * Settings of the product this server runs.
 */
public class MyConfig {
    /**
     * Created once when the class loads; every caller shares this instance.
     */
    private static final ProductDiteng product = new ProductDiteng();

    /** The product this server runs: the platform runs as the Diteng product. */
    public static ProductDiteng product() {
        return product;
    }
}
