/*
 * Realm-stored page of withdrawals, filled by Gson from a paginated JSON reply whose "docs" array
 * holds the items alongside paging counters and flags.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class PagedResponse extends RealmObject {

    @SerializedName("docs")
    @Expose
     private RealmList<Withdrawal> docs;

    @SerializedName("totalDocs")
    @Expose
     private Integer totalDocs;

    @SerializedName("limit")
    @Expose
    private Integer limit;

    @SerializedName("hasPrevPage")
    @Expose
    private Boolean hasPrevPage;

    @SerializedName("hasNextPage")
    @Expose
     private Boolean hasNextPage;

    @SerializedName("page")
    @Expose
    private Integer page;

    @SerializedName("totalPages")
    @Expose
     private Integer totalPages;

    @SerializedName("pagingCounter")
    @Expose
    private Integer pagingCounter;

    /**
     * Starts page and totalPages at 0 rather than null; the other counters and flags stay null
     * until the JSON supplies them.
     */
    public PagedResponse() {

page = 0;
        totalPages = 0;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getTotalPages() {
        return totalPages;

    }

    public RealmList<Withdrawal> getItems() {
        return docs;
    }
}
