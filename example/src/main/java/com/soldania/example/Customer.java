/*
 * Immutable customer value holding an id and a name; its toString text is what ExampleMain prints
 * for each call.
 */
package com.soldania.example;

/**
 * A customer.
 */
public class Customer {

    private final int id;

    private final String name;

    public Customer(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Customer " + id + " " + name;
    }
}
