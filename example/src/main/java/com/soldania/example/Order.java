/*
 * Immutable order value pairing a customer id with a card number; the example service returns
 * lists of these from its securely cached method.
 */
package com.soldania.example;

/**
 * An order of a customer.
 */
public class Order {

    private final int customerId;

    private final String cardNumber;

    public Order(int customerId, String cardNumber) {
        this.customerId = customerId;
        this.cardNumber = cardNumber;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String toString() {
        return "Order of customer " + customerId + " paid with " + cardNumber;
    }
}
