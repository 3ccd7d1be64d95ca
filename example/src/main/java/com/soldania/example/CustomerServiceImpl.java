package com.soldania.example;

import com.soldania.common.cache.MethodReturnValueAnalyzer;
import com.soldania.common.cache.SecureCachedValue;
import com.soldania.common.cache.UseAlternateKeyGenerator;

import java.util.Arrays;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;

/**
 * Computes customers and orders; the library reads the cache annotations on this class.
 */
public class CustomerServiceImpl implements CustomerService {

    private int computedCount;

    /** Kept 300 seconds, locally and remotely, also under an alternate key. */
    @Cacheable("customers#300#LOCALANDREMOTE")
    @UseAlternateKeyGenerator(alternateKeyGenerator = "mockAlternateKeyGenerator")
    public Customer findCustomer(int id) {
        computedCount++;
        return new Customer(id, "Customer name " + id);
    }

    /** Stored where cache_mode.properties says; the admin shows it as SECURED. */
    @Cacheable("orders")
    @SecureCachedValue
    @MethodReturnValueAnalyzer
    public List<Order> findOrders(int customerId) {
        computedCount++;
        return Arrays.asList(new Order(customerId, "4111-0000-0000-" + customerId));
    }

    public int getComputedCount() {
        return computedCount;
    }
}
