package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

/**
 * A way of payment (cash, bank card, balance ...): key and display name, the amount entered for
 * it, whether it is a built-in (sys) one, whether an account is bound to it and whether it is
 * selected in a list.
 */
public class PaymentModel implements Serializable, Cloneable {
    public String key;
    public String name;
    public String payment;
    public String amount;
    public String payDate;
    public int type;
    public boolean sys;
    public boolean useWSPay;
    public boolean hasBind;
    public boolean isSelected;
    /** Row of a custom payment list: the "add a payment" row, or a payment that can be changed. */
    public boolean add;
    public boolean change;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public boolean isAdd() {
        return add;
    }

    public boolean isChange() {
        return change;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    @Override
    public PaymentModel clone() {
        try {
            return (PaymentModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
