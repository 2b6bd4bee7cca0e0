/*
 * Adds a status, a currency and a balance to the base widget's type and title. Only the balance
 * can change after construction, through setBalance; the getters return what was last set or
 * given.
 */
package com.vk.dto.menu.widgets;

/** The Pay widget: the account's balance, in minor units of its currency. */
public class SuperAppWidgetVkPay extends SuperAppWidget {
    private final String status;
    private final String currency;
    private long balance;

    public SuperAppWidgetVkPay(String type, String title, String status, String currency, long balance) {
        super(type, title);
        this.status = status;
        this.currency = currency;
        this.balance = balance;
    }

    public String getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }
}
