/*
 * Holds one lottery entry for the list: id, description, points per chance, image, open status,
 * the user's code count, and the key sent when joining.
 */
package com.mc.pouland;

public class LotteryProduct {
    private int id;
    private String lottery_info;
    private int amount;
    private String image;
    private int status;
    private int numsign;
    private String key;


    public LotteryProduct(int id, String lottery_info, int amount, String image, int status, int numsign, String key) {
        this.id = id;
        this.lottery_info = lottery_info;
        this.amount = amount;
        this.image = image;
        this.status = status;
        this.numsign = numsign;
        this.key = key;
    }


    /**
     * The only mutator; the adapter calls it after a Signed reply and shows the returned value, so
     * 2 becomes 3 without a refetch.
     */
    public int incrementNumsign() {
        numsign = numsign + 1;
        return numsign;
    }
    public int getAmount() {
        return amount;
    }

    public String getLotteryInfo() {
        return lottery_info;
    }

    public int getId() {
        return id;
    }


    public String getImage() {
        return image;
    }


    public String getKey() {
        return key;
    }

    public int getNumsign() {
        return numsign;
    }

    /**
     * The adapter treats 0 as closed and disables the join button.
     */
    public int getStatus() {
        return status;
    }



}
