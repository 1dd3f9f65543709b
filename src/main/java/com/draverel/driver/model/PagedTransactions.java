package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.r2;

/**
 * One page of transactions from a paged JSON response, persisted in Realm.
 */
public class PagedTransactions extends RealmObject implements r2 {


    @Expose
    @SerializedName("totalDocs")
    private Integer totalDocs;
    @Expose
    @SerializedName("limit")
    private Integer limit;
    @Expose
    @SerializedName("hasPrevPage")
    private Boolean hasPrevPage;
    @Expose
    @SerializedName("hasNextPage")
    private Boolean hasNextPage;
    @Expose
    @SerializedName("page")
    private Integer page;
    @Expose
    @SerializedName("totalPages")
    private Integer totalPages;

    @Expose
    @SerializedName("pagingCounter")
    private Integer pagingCounter;

    /**
     * Raw RealmList accessors below hand this list out directly, with no copy.
     */
    @Expose
    @SerializedName("docs")
    private RealmList<Transaction> docs;

    public Integer getPage() {
        return r();
    }

    /**
     * Gson reads fields, so mapping is driven by the "docs" key on the field.
     */
    @SerializedName("prevPage")
    public RealmList<Transaction> getDocs() {
        return F1();
    }

    /**
     * Returns 0 for an unparsed instance, because of the constructor defaults.
     */
    public Integer getTotalPages() {
        return N();
    }


    /**
     * An instance that is never filled reports page 0 of 0 instead of null. The other Integer and
     * Boolean fields still start null.
     */
    public PagedTransactions() {
        Y(0);
        D(0);
    }


    @Override
    public Integer Q() {
        return totalDocs;
    }

    @Override
    public void a0(Integer totalDocs) {
        this.totalDocs = totalDocs;
    }

    @Override
    public Integer R() {
        return limit;
    }

    @Override
    public void U(Integer limit) {
        this.limit = limit;
    }

    @Override
    public Boolean c0() {
        return hasPrevPage;
    }

    @Override
    public void u(Boolean hasPrevPage) {
        this.hasPrevPage = hasPrevPage;
    }

    @Override
    public Boolean F() {
        return hasNextPage;
    }

    @Override
    public void t(Boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    @Override
    public Integer r() {
        return page;
    }

    @Override
    public void Y(Integer page) {
        this.page = page;
    }

    @Override
    public Integer N() {
        return totalPages;
    }

    @Override
    public void D(Integer totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public Integer M() {
        return pagingCounter;
    }

    @Override
    public void q(Integer pagingCounter) {
        this.pagingCounter = pagingCounter;
    }

    /**
     * Untyped here. getDocs() exposes it as RealmList<Transaction>.
     */
    @Override
    public RealmList F1() {
        return docs;
    }

    @Override
    public void L0(RealmList docs) {
        this.docs = docs;
    }
}
