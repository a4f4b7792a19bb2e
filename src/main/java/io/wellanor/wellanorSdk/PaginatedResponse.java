/*
 * Holds a result and its Pagination, both set once in a constructor and never reassigned.
 */
package io.wellanor.wellanorSdk;

import retrofit.Response;

/**
 * Wrapper for a {@link Response} that adds pagination information to its {@code result}.
 */
public class PaginatedResponse<T> {

    private Pagination mPagination;
    private T mResult;

    public PaginatedResponse(T result, Pagination pagination) {
        this.mResult = result;
        this.mPagination = pagination;
    }

    /**
     * Takes the result from response.body() and parses the paging from the same response's
     * headers.
     */
    public PaginatedResponse(Response<T> response) {
        mResult = response.body();
        mPagination = new Pagination(response);
    }

    /**
     * The raw Response type lets the headers come from a response whose body type differs from T.
     */
    public PaginatedResponse(Response response, T result) {
        mResult = result;
        mPagination = new Pagination(response);
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public T getResult() {
        return mResult;
    }

}
