package site.diteng.common.admin.config;

/**
 * The Diteng product, which carries every line of business (产业类别).
 */
public class ProductDiteng {
}
