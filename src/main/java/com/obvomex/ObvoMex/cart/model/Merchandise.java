/*
 * Holds one store product as the server sends it, filled from JSON through PARSER, which passes
 * the JSON object and error holder to parseGson with Merchandise.class. Its getters smooth over
 * absent data: missing lists come back empty, a missing product type reads as "Merchandise", and a
 * null price becomes 0. Two values are derived rather than stored: the picture gallery, which
 * falls back to the main picture, and the largest quantity one order may take. The cart screens
 * read the chosen variant values and the stock count from here to build their rows and to decide
 * whether checkout is possible.
 */
package com.obvomex.ObvoMex.cart.model;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.MerchandiseFormFields;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store: its title, description, price and pictures, the variant types to choose
 * from, what is left in stock, shipping and tax. On a cart item it also carries the variant values
 * chosen.
 */
public class Merchandise extends Response {

    /**
     * Parsing module for this type; each call parses one JSON object into a new Merchandise, and
     * the request type is not used.
     */
    public static final APIParsingModule<Merchandise> PARSER = new APIParsingModule<Merchandise>() {
        @Override
        public Merchandise parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, Merchandise.class);
        }
    };

    /** Product types the server sends; a shout-out product takes a form before payment. */
    public static final String TYPE_VIDEO_SHOUT_OUT = "VideoShoutOut";

    /**
     * The JSON key "_id" is mapped onto id by Gson's SerializedName.
     */
    @SerializedName("_id")
    private int id;
    private String title;
    private String merchandise_description;
    private float price;
    private Image image;
    private List<Image> images;
    private List<MerchandiseCategories> categories;
    private String weight;
    private int available_quantity;
    private int max_quantity_per_order;
    private String product_type;
    private String shipping_name;
    private String shipping_price;
    private float tax;
    private List<VariantTypes> variant_types;
    private List<VariantTypes> variant_type_values;
    private String merchandise_shout_out_heading;
    private List<MerchandiseFormFields> shout_out_form_fields;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMerchandise_description() {
        return merchandise_description;
    }

    public void setMerchandise_description(String merchandise_description) {
        this.merchandise_description = merchandise_description;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Takes a boxed Float so that a null price is stored as 0 rather than failing when it is
     * unboxed into the float field.
     */
    public void setPrice(Float price) {
        this.price = price == null ? 0 : price;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /** The product's pictures; the main picture alone when no gallery is given. */
    public List<Image> getImages() {
        // Builds a new list on each call, so a caller that changes the result does not change the
        // stored gallery. For example, a null gallery with a main picture gives a list of one, and
        // with no main picture either it gives an empty list.
        List<Image> all = new ArrayList<>();
        if (images != null) all.addAll(images);
        if (all.isEmpty() && image != null) all.add(image);
        return all;
    }

    public List<MerchandiseCategories> getCategories() {
        // Returns the stored list itself when there is one, otherwise a new empty list; an
        // addition to that empty list is not kept.
        return categories == null ? new ArrayList<>() : categories;
    }

    public String getWeight() {
        return weight;
    }

    public int getAvailable_quantity() {
        return available_quantity;
    }

    /** The most one order may take: the per-order limit, never more than what is left. */
    public int getMaxOrderQuantity() {
        // For example, a limit of 5 with 3 in stock gives 3, and a limit of 0 with 3 in stock
        // gives 3. With nothing in stock the result is 0, whatever the limit.
        int max = max_quantity_per_order > 0 ? max_quantity_per_order : available_quantity;
        return Math.min(max, available_quantity);
    }

    public String getProduct_type() {
        return product_type == null ? "Merchandise" : product_type;
    }

    public boolean isShoutOut() {
        // Compares the raw field case-insensitively; a null type gives false here even though
        // getProduct_type reports "Merchandise".
        return TYPE_VIDEO_SHOUT_OUT.equalsIgnoreCase(product_type);
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getShipping_price() {
        return shipping_price;
    }

    /** The tax on one piece. */
    public float getTax() {
        return tax;
    }

    public List<VariantTypes> getVariant_types() {
        return variant_types == null ? new ArrayList<>() : variant_types;
    }

    public List<VariantTypes> getVariant_type_values() {
        // The values chosen for a cart line; CartAdapter joins them as "title: name" pairs. This
        // is empty for a plain product.
        return variant_type_values == null ? new ArrayList<>() : variant_type_values;
    }

    public void setVariant_type_values(ArrayList<VariantTypes> variant_type_values) {
        this.variant_type_values = variant_type_values;
    }

    public String getMerchandise_shout_out_heading() {
        return merchandise_shout_out_heading;
    }

    public List<MerchandiseFormFields> getShout_out_form_fields() {
        return shout_out_form_fields == null ? new ArrayList<>() : shout_out_form_fields;
    }
}
