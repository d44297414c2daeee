/*
 * Review body for an order, on top of BaseRequest's fields: order id, rating, commentary text and
 * a list of disliked entries. Each is set through a setter before the request is sent.
 */
package ru.dalnedor.otf.core.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewRequest extends BaseRequest {

    @Expose
    @SerializedName("orderID")
    private int orderID;

    @Expose
    @SerializedName("rating")
    private int rating;

    @Expose
    @SerializedName("commentary")
    private String commentary;

    /**
     * Left null unless set. By default, Gson leaves null fields out of the JSON.
     */
    @Expose
    @SerializedName("dislikedList")
    private List<String> dislikedList;

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    public void setDislikedList(List<String> dislikedList) {
        this.dislikedList = dislikedList;
    }
}
