/*
 * Models one page of a paginated transaction list. Gson fills the page counters and the docs list
 * of Transaction objects, and Realm can persist the result, as Wallet does through its deposits
 * field. The getters go through the realmGet$ accessors, so they read the stored values on a
 * managed instance as well as on a plain object. The constructor sets page and totalPages to 0
 * before any data arrives.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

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
     * The JSON "docs" array becomes a RealmList of Transaction. It stays null when the key is
     * missing, so callers must check it before iterating.
     */
    @Expose
    @SerializedName("docs")
    private RealmList<Transaction> docs;

    public Integer getPage() {
        return realmGet$page();
    }

    @SerializedName("prevPage")
    public RealmList<Transaction> getDocs() {
        return realmGet$docs();
    }

    public Integer getTotalPages() {
        return realmGet$totalPages();
    }


    /**
     * Gson builds objects through this no-argument constructor, so a response that omits "page" or
     * "totalPages" still reports 0 rather than null. For example, JSON with only "docs" gives
     * getPage() == 0 and getTotalPages() == 0.
     */
    public PagedTransactions() {
        realmSet$page(0);
        realmSet$totalPages(0);
    }


    public Integer realmGet$totalDocs() {
        return totalDocs;
    }

    public void realmSet$totalDocs(Integer totalDocs) {
        this.totalDocs = totalDocs;
    }

    public Integer realmGet$limit() {
        return limit;
    }

    public void realmSet$limit(Integer limit) {
        this.limit = limit;
    }

    public Boolean realmGet$hasPrevPage() {
        return hasPrevPage;
    }

    public void realmSet$hasPrevPage(Boolean hasPrevPage) {
        this.hasPrevPage = hasPrevPage;
    }

    public Boolean realmGet$hasNextPage() {
        return hasNextPage;
    }

    public void realmSet$hasNextPage(Boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public Integer realmGet$page() {
        return page;
    }

    public void realmSet$page(Integer page) {
        this.page = page;
    }

    public Integer realmGet$totalPages() {
        return totalPages;
    }

    public void realmSet$totalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public Integer realmGet$pagingCounter() {
        return pagingCounter;
    }

    public void realmSet$pagingCounter(Integer pagingCounter) {
        this.pagingCounter = pagingCounter;
    }

    public RealmList realmGet$docs() {
        return docs;
    }

    public void realmSet$docs(RealmList docs) {
        this.docs = docs;
    }
}
