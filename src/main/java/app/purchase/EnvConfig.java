package app.purchase;

/** @Description 沙盒环境配置类 */
public class EnvConfig {

    // 0 和 1 分别对应 PurchaseNet 中的两个服务器地址
    public static int environment = 1;
}
