package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.MerchandiseFormFields;
import com.obvomex.ObvoMex.cart.model.Merchandise;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the buyer is about to pay for, carried from the product page through the checkout to the
 * confirmation: the product, its unit price (as the concert's price), the variant values chosen
 * with the quantity as the last row, the gift choice, shipping and tax, and for a shout-out
 * product its form. It travels as a Parcelable (its JSON).
 */
public class ProductForPurchase implements Parcelable {

    private String productId;
    private String product_title;
    private String image_url;
    private String description;
    private String product_type;
    private int quantity;
    private Concert concert;
    private ArrayList<VariantSelModel> arlModel = new ArrayList<>();
    private boolean aGift;
    private String giftComments;
    private boolean sendReceipt;
    private float shippingPrice;
    private float tax;
    private CartProductPurchase cartProductPurchase;
    private String shoutOutId;
    private String merchandiseShoutOutHeading;
    private List<MerchandiseFormFields> shoutOutFormFields = new ArrayList<>();

    public ProductForPurchase() {
    }

    /**
     * The purchase of a product with the values chosen on its page; the quantity is added as the
     * last row of the choices.
     */
    public static ProductForPurchase from(Merchandise merchandise, List<VariantSelModel> choices, int quantity,
                                          String quantityLabel, boolean gift, String giftComments) {
        ProductForPurchase product = new ProductForPurchase();
        product.productId = String.valueOf(merchandise.getId());
        product.product_title = merchandise.getTitle();
        product.image_url = merchandise.getImage() == null ? null : merchandise.getImage().getSmall();
        product.description = merchandise.getMerchandise_description();
        product.product_type = merchandise.getProduct_type();
        product.quantity = quantity;
        product.concert = new Concert(String.valueOf(merchandise.getPrice()));
        for (VariantSelModel choice : choices) {
            product.arlModel.add(new VariantSelModel(choice.getVariantTitle(), choice.getVariantName()));
        }
        product.arlModel.add(new VariantSelModel(quantityLabel, String.valueOf(quantity)));
        product.aGift = gift;
        product.giftComments = giftComments;
        float shipping = 0;
        try {
            if (merchandise.getShipping_price() != null) shipping = Float.parseFloat(merchandise.getShipping_price());
        } catch (NumberFormatException ignored) {
            // a price the server wrote badly counts as free shipping
        }
        product.shippingPrice = shipping;
        product.tax = merchandise.getTax() * quantity;
        if (merchandise.getShipping_name() != null) {
            product.cartProductPurchase = new CartProductPurchase(merchandise.getShipping_name(),
                    merchandise.getShipping_price(), product.tax);
        }
        product.merchandiseShoutOutHeading = merchandise.getMerchandise_shout_out_heading();
        product.shoutOutFormFields = new ArrayList<>(merchandise.getShout_out_form_fields());
        return product;
    }

    /**
     * The purchase of a whole cart: its pieces, its price, and the shipping and tax of all its
     * lines (each product ships on its own).
     */
    public static ProductForPurchase forCart(List<com.obvomex.ObvoMex.cart.CartItem> items, String title, String shippingLabel) {
        ProductForPurchase cart = new ProductForPurchase();
        cart.product_title = title;
        cart.product_type = "Merchandise";
        float price = 0;
        float shipping = 0;
        float tax = 0;
        for (com.obvomex.ObvoMex.cart.CartItem item : items) {
            cart.quantity += item.getQuantity();
            price += item.getLinePrice();
            Merchandise merchandise = item.getMerchandise();
            if (merchandise == null) continue;
            tax += merchandise.getTax() * item.getQuantity();
            try {
                if (merchandise.getShipping_price() != null) shipping += Float.parseFloat(merchandise.getShipping_price());
            } catch (NumberFormatException ignored) {
                // a price the server wrote badly counts as free shipping
            }
        }
        cart.concert = new Concert(String.valueOf(price));
        cart.shippingPrice = shipping;
        cart.tax = tax;
        cart.cartProductPurchase = new CartProductPurchase(shippingLabel, String.format(java.util.Locale.US, "%.2f", shipping), tax);
        return cart;
    }

    public String getProductId() {
        return productId;
    }

    public String getProduct_title() {
        return product_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getDescription() {
        return description;
    }

    public String getProduct_type() {
        return product_type == null ? "" : product_type;
    }

    public int getQuantity() {
        return quantity;
    }

    public Concert getConcert() {
        return concert;
    }

    /** The variant values chosen, then the quantity as the last row. */
    public ArrayList<VariantSelModel> getArlModel() {
        return arlModel;
    }

    public boolean isAGift() {
        return aGift;
    }

    public String getGiftComments() {
        return giftComments;
    }

    public boolean isSendReceipt() {
        return sendReceipt;
    }

    public void setSendReceipt(boolean sendReceipt) {
        this.sendReceipt = sendReceipt;
    }

    public float getShippingPrice() {
        return shippingPrice;
    }

    /** The tax on the whole quantity. */
    public float getTax() {
        return tax;
    }

    public CartProductPurchase getCartProductPurchase() {
        return cartProductPurchase;
    }

    public String getShoutOutId() {
        return shoutOutId;
    }

    public void setShoutOutId(String shoutOutId) {
        this.shoutOutId = shoutOutId;
    }

    public String getMerchandiseShoutOutHeading() {
        return merchandiseShoutOutHeading;
    }

    public List<MerchandiseFormFields> getShoutOutFormFields() {
        return shoutOutFormFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ProductForPurchase> CREATOR = new Creator<ProductForPurchase>() {
        @Override
        public ProductForPurchase createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ProductForPurchase.class);
        }

        @Override
        public ProductForPurchase[] newArray(int size) {
            return new ProductForPurchase[size];
        }
    };
}
