package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One page of transactions from a paged JSON response, persisted in Realm.
 */
public class PagedTransactions extends RealmObject {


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


    public Integer Q() {
        return totalDocs;
    }

    public void a0(Integer totalDocs) {
        this.totalDocs = totalDocs;
    }

    public Integer R() {
        return limit;
    }

    public void U(Integer limit) {
        this.limit = limit;
    }

    public Boolean c0() {
        return hasPrevPage;
    }

    public void u(Boolean hasPrevPage) {
        this.hasPrevPage = hasPrevPage;
    }

    public Boolean F() {
        return hasNextPage;
    }

    public void t(Boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public Integer r() {
        return page;
    }

    public void Y(Integer page) {
        this.page = page;
    }

    public Integer N() {
        return totalPages;
    }

    public void D(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public Integer M() {
        return pagingCounter;
    }

    public void q(Integer pagingCounter) {
        this.pagingCounter = pagingCounter;
    }

    /**
     * Untyped here. getDocs() exposes it as RealmList<Transaction>.
     */
    public RealmList F1() {
        return docs;
    }

    public void L0(RealmList docs) {
        this.docs = docs;
    }
}
