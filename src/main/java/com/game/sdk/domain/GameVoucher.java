/*
 * Holds a voucher list answer: a usable count and a list of Voucher entries, with only getters on
 * the outer type.
 */
package com.game.sdk.domain;

import java.util.List;

public class GameVoucher {
    private int usable_num;
    private List<Voucher> list;

    /**
     * Kept apart from the list's size, and nothing here keeps the two equal.
     */
    public int getUsable_num() {
        return usable_num;
    }

    public List<Voucher> getList() {
        return list;
    }

    /**
     * One voucher: money is text while limit_pay is a float, and unUselist nests more Vouchers of
     * the same type. Only type, unUselist, recommend and select have setters, so only those four
     * can change after the object is filled; the rest stay read-only.
     */
    public static class Voucher {
        private int is_usable;
        private String money;
        private String code;
        private String name;
        private float limit_pay;
        private String end_time;
        private String instruc;
        private int type;
        private List<Voucher> unUselist;
        private boolean recommend;
        private boolean select;

        public int getIs_usable() {
            return is_usable;
        }

        public String getMoney() {
            return money;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public float getLimit_pay() {
            return limit_pay;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getInstruc() {
            return instruc;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Voucher> getUnUselist() {
            return unUselist;
        }

        public void setUnUselist(List<Voucher> unUselist) {
            this.unUselist = unUselist;
        }

        public boolean isRecommend() {
            return recommend;
        }

        public void setRecommend(boolean recommend) {
            this.recommend = recommend;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
