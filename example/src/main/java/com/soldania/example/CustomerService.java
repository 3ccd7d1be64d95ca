package com.soldania.example;

import java.util.List;

/**
 * The example service whose results the library caches.
 */
public interface CustomerService {

    Customer findCustomer(int id);

    List<Order> findOrders(int customerId);

    /**
     * @return how many results the service has computed so far
     */
    int getComputedCount();
}
