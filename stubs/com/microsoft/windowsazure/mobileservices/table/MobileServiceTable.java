package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stand-in for a license server table (see MobileServiceClient). It always refuses: whatever a
 * query asks, it answers with no row, and an update fails, since there is no row to update.
 */
public class MobileServiceTable<E> {

    public Query where() {
        return new Query();
    }

    public Future<E> update(E item) {
        CompletableFuture<E> result = new CompletableFuture<>();
        result.completeExceptionally(new IllegalStateException("No license row to update"));
        return result;
    }

    public class Query {
        public Query field(String name) {
            return this;
        }

        public Query eq(Object value) {
            return this;
        }

        public Query and() {
            return this;
        }

        public Future<MobileServiceList<E>> execute() {
            return CompletableFuture.completedFuture(new MobileServiceList<E>());
        }
    }
}
