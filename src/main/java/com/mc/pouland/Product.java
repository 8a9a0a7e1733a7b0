/*
 * Holds one listed app's id, display name, point amount, icon image, package name and URL. The
 * constructor sets every value once, and afterwards they are only read through the getters.
 */
package com.mc.pouland;

public class Product {
    private int id;
    private String app_name;
    private int amount;
    private String image;
    private String apppackage;
    private String url;

    public Product(int id, String app_name, int amount, String image, String apppackage,String url) {
        this.id = id;
        this.app_name = app_name;
        this.amount = amount;
        this.image = image;
        this.apppackage = apppackage;
        this.url = url;
    }

    public int getAmount() {
        return amount;
    }

    public String getAppName() {
        return app_name;
    }

    public String getAppUrl() {
        return url;
    }


    /**
     * ProductsAdapter uses the package name to build the store links and sends it to the server as
     * the AppPackage parameter.
     */
    public String getApppackage() {
        return apppackage;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
