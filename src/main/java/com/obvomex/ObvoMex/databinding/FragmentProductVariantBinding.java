/*
 * Binds the views of the fragment_product_variant layout to typed fields, so screen code can reach
 * them without lookups by id. The static table gives each view id a slot in the array that
 * mapBindings fills, and the constructor casts each slot to its view type. The table, the slot
 * count of 34 and the casts must therefore agree. The binding holds no variables or observed
 * fields, so its dirty-flag cycle of invalidateAll, hasPendingBindings and executeBindings only
 * records and clears pending state. Instances come from the static inflate and bind methods, which
 * check the layout tag before building one.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoItalicTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView;
import com.obvomex.ObvoMex.ui.widget.WrapContentViewPager;
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText;
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

public class FragmentProductVariantBinding extends ViewDataBinding {
  /**
   * Null because the layout pulls in no included layouts that need their own binding slots.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Maps each view's resource id to its slot in the bindings array. Slots 0 and 1 are not listed
   * here; the constructor takes them as the root and the unnamed inner view.
   */
  private static final SparseIntArray sViewsWithIds;
  @NonNull
  public final RelativeLayout btnAddtoCart;
  @NonNull
  public final MultipleSelectedDropDownListLable btnQty;
  @NonNull
  public final RelativeLayout btnsaveContinue;
  @NonNull
  public final BaseTextView charLimit;
  @NonNull
  public final CirclePageIndicator circularPagerIndicator;
  @NonNull
  public final ImageView crossBtn;
  @NonNull
  public final BaseCustomEditText etGiftComments;
  @NonNull
  public final LinearLayout inputBoxSendAsAGift;
  @NonNull
  public final ImageView ivEmptyView;
  @NonNull
  public final ImageView ivReward;
  @NonNull
  public final LinearLayout llRoot;
  @NonNull
  public final LinearLayout llScrollRoot;
  @NonNull
  public final LinearLayout llShoppingReward;
  /**
   * This unnamed inner layout fills slot 1 and has its tag cleared. It has no other use in this
   * class.
   */
  @NonNull
  private final LinearLayout mboundView1;
  @NonNull
  public final ProgressBar pbAddToCart;
  @NonNull
  public final RecyclerView rvVariant;
  @NonNull
  public final CheckBox sendAsGiftCheckbox;
  @NonNull
  public final RobotoRegularTextView tcvPrice;
  @NonNull
  public final BaseTextView tvAddToCart;
  @NonNull
  public final RobotoRegularTextView tvCategories;
  @NonNull
  public final RobotoRegularTextView tvCategoriesLabel;
  @NonNull
  public final BaseTextView tvContinue;
  @NonNull
  public final RobotoMediumTextView tvDescription;
  @NonNull
  public final RobotoRegularTextView tvDescriptionLabel;
  @NonNull
  public final RobotoRegularTextView tvHeaderText;
  @NonNull
  public final RobotoBoldTextView tvPName;
  @NonNull
  public final RobotoRegularTextView tvQuantity;
  @NonNull
  public final RobotoRegularTextView tvReward;
  @NonNull
  public final RobotoItalicTextView tvStockAlert;
  @NonNull
  public final RobotoMediumTextView tvTitle;
  @NonNull
  public final RobotoRegularTextView tvTitleLabel;
  @NonNull
  public final RobotoItalicTextView tvWeight;
  @NonNull
  public final WrapContentViewPager vpImg;
  @NonNull
  public final WebView webView;
  /**
   * Starts at -1, with every bit set, so the binding counts as fully dirty until the constructor's
   * invalidateAll narrows it to the single bit 0x1.
   */
  private long mDirtyFlags = -1;

  static {
    sIncludes = null;
    // Slots run 2 to 33 and must each be unique. Two entries take their ids from
    // com.obvomex.GoodIsTheNewCool.R instead of this package's R.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cross_btn, 2);
    sViewsWithIds.put(R.id.tv_header_text, 3);
    sViewsWithIds.put(R.id.ll_scroll_root, 4);
    sViewsWithIds.put(R.id.vpImg, 5);
    sViewsWithIds.put(R.id.ivEmptyView, 6);
    sViewsWithIds.put(R.id.circularPagerIndicator, 7);
    sViewsWithIds.put(R.id.tvPName, 8);
    sViewsWithIds.put(R.id.tcvPrice, 9);
    sViewsWithIds.put(R.id.tvStockAlert, 10);
    sViewsWithIds.put(R.id.ll_shopping_reward, 11);
    sViewsWithIds.put(R.id.iv_reward, 12);
    sViewsWithIds.put(R.id.tv_reward, 13);
    sViewsWithIds.put(R.id.rvVariant, 14);
    sViewsWithIds.put(R.id.tv_categories_label, 15);
    sViewsWithIds.put(R.id.tv_categories, 16);
    sViewsWithIds.put(R.id.tv_quantity, 17);
    sViewsWithIds.put(R.id.btnQty, 18);
    sViewsWithIds.put(R.id.tv_weight, 19);
    sViewsWithIds.put(R.id.send_as_gift_checkbox, 20);
    sViewsWithIds.put(R.id.input_box_send_as_a_gift, 21);
    sViewsWithIds.put(R.id.etGiftComments, 22);
    sViewsWithIds.put(R.id.char_limit, 23);
    sViewsWithIds.put(R.id.btn_addto_cart, 24);
    sViewsWithIds.put(R.id.tvAddToCart, 25);
    sViewsWithIds.put(R.id.pb_addToCart, 26);
    sViewsWithIds.put(com.obvomex.GoodIsTheNewCool.R.id.btnsave_continue, 27);
    sViewsWithIds.put(R.id.tvContinue, 28);
    sViewsWithIds.put(R.id.tv_title_label, 29);
    sViewsWithIds.put(R.id.tvTitle, 30);
    sViewsWithIds.put(R.id.tv_description_label, 31);
    sViewsWithIds.put(R.id.tvDescription, 32);
    sViewsWithIds.put(com.obvomex.GoodIsTheNewCool.R.id.webView, 33);
  }

  public FragmentProductVariantBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Passes 34 as the array size to cover slots 0 through 33. Adding a view means raising this
    // count, adding a table entry and adding the matching cast below.
    final Object[] bindings = mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds);
    this.btnAddtoCart = (RelativeLayout) bindings[24];
    this.btnQty = (MultipleSelectedDropDownListLable) bindings[18];
    this.btnsaveContinue = (RelativeLayout) bindings[27];
    this.charLimit = (BaseTextView) bindings[23];
    this.circularPagerIndicator = (CirclePageIndicator) bindings[7];
    this.crossBtn = (ImageView) bindings[2];
    this.etGiftComments = (BaseCustomEditText) bindings[22];
    this.inputBoxSendAsAGift = (LinearLayout) bindings[21];
    this.ivEmptyView = (ImageView) bindings[6];
    this.ivReward = (ImageView) bindings[12];
    // The root view fills slot 0 and is exposed as llRoot. Its tag is cleared once mapping has
    // used it.
    this.llRoot = (LinearLayout) bindings[0];
    this.llRoot.setTag(null);
    this.llScrollRoot = (LinearLayout) bindings[4];
    this.llShoppingReward = (LinearLayout) bindings[11];
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.pbAddToCart = (ProgressBar) bindings[26];
    this.rvVariant = (RecyclerView) bindings[14];
    this.sendAsGiftCheckbox = (CheckBox) bindings[20];
    this.tcvPrice = (RobotoRegularTextView) bindings[9];
    this.tvAddToCart = (BaseTextView) bindings[25];
    this.tvCategories = (RobotoRegularTextView) bindings[16];
    this.tvCategoriesLabel = (RobotoRegularTextView) bindings[15];
    this.tvContinue = (BaseTextView) bindings[28];
    this.tvDescription = (RobotoMediumTextView) bindings[32];
    this.tvDescriptionLabel = (RobotoRegularTextView) bindings[31];
    this.tvHeaderText = (RobotoRegularTextView) bindings[3];
    this.tvPName = (RobotoBoldTextView) bindings[8];
    this.tvQuantity = (RobotoRegularTextView) bindings[17];
    this.tvReward = (RobotoRegularTextView) bindings[13];
    this.tvStockAlert = (RobotoItalicTextView) bindings[10];
    this.tvTitle = (RobotoMediumTextView) bindings[30];
    this.tvTitleLabel = (RobotoRegularTextView) bindings[29];
    this.tvWeight = (RobotoItalicTextView) bindings[19];
    this.vpImg = (WrapContentViewPager) bindings[5];
    this.webView = (WebView) bindings[33];
    // Attaches this binding to the root view, and invalidateAll then schedules the first rebind.
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single flag bit under the same lock that executeBindings uses, so a flag raised
        // on one thread is not lost while another thread clears the flags.
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings instead of running it at once.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Reports pending work from invalidateAll until executeBindings has cleared the flags.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any variable id, stores nothing and reports success.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so no change is ever handled, and returning false tells the caller
    // that no rebind is needed.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reads and zeroes the flags under the lock in one step. With no expressions to evaluate,
    // clearing them is all a rebind does.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // batch finished
  }

  @NonNull
  public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app's default binding component. The overload below passes the layout id to
    // DataBindingUtil, which inflates into the optional parent and returns this binding type.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (FragmentProductVariantBinding)DataBindingUtil.<FragmentProductVariantBinding>inflate(inflater, R.layout.fragment_product_variant, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, then routes the view through bind so that the
    // tag check still runs.
    return bind(inflater.inflate(R.layout.fragment_product_variant, null, false), bindingComponent);
  }
  @NonNull
  public static FragmentProductVariantBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentProductVariantBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Example: a view tagged "layout/fragment_product_variant_0" is accepted. Any other tag, null
    // included, throws a RuntimeException that names the tag found.
    if (!"layout/fragment_product_variant_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentProductVariantBinding(bindingComponent, view);
  }
}
