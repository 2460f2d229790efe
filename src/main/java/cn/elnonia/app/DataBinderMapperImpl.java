/*
 * Picks the data-binding class to create for each of this module's eleven layouts, and maps layout
 * tags and binding-resource ids in both directions. getDataBinder first turns the platform layout
 * id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag
 * against the tag that layout expects before building its binding. getLayoutId goes the other way,
 * from tag string to layout id, using a separate table that is built on first use. Both tables
 * must list the same layouts, and collectDependencies returns two further mappers from library
 * packages.
 */
package cn.elnonia.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.elnonia.app.databinding.FragmentAddCloudPhoneBindingImpl;
import cn.elnonia.app.databinding.ItemAccountBalanceBindingImpl;
import cn.elnonia.app.databinding.ItemCvmCloudPhoneBindingImpl;
import cn.elnonia.app.databinding.ItemCvmImageBindingImpl;
import cn.elnonia.app.databinding.ItemCvmLabelBindingImpl;
import cn.elnonia.app.databinding.ItemCvmLabelInfoBindingImpl;
import cn.elnonia.app.databinding.ItemCvmMiddleImageBindingImpl;
import cn.elnonia.app.databinding.ItemCvmRenewBindingImpl;
import cn.elnonia.app.databinding.ItemCvmSmallImageBindingImpl;
import cn.elnonia.app.databinding.ItemLimitTimeDiscountBindingImpl;
import cn.elnonia.app.databinding.ItemSecKillBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout codes start at 1 and must stay distinct and positive. getDataBinder treats the 0
   * that SparseIntArray returns for an absent key as a layout this mapper does not handle.
   */
  private static final int LAYOUT_FRAGMENTADDCLOUDPHONE = 1;

  private static final int LAYOUT_ITEMACCOUNTBALANCE = 2;

  private static final int LAYOUT_ITEMCVMCLOUDPHONE = 3;

  private static final int LAYOUT_ITEMCVMIMAGE = 4;

  private static final int LAYOUT_ITEMCVMLABEL = 5;

  private static final int LAYOUT_ITEMCVMLABELINFO = 6;

  private static final int LAYOUT_ITEMCVMMIDDLEIMAGE = 7;

  private static final int LAYOUT_ITEMCVMRENEW = 8;

  private static final int LAYOUT_ITEMCVMSMALLIMAGE = 9;

  private static final int LAYOUT_ITEMLIMITTIMEDISCOUNT = 10;

  private static final int LAYOUT_ITEMSECKILL = 11;

  /**
   * Keyed by R.layout id, and the capacity of 11 matches the entries put below. Adding a layout
   * means adding a constant, an entry here, a case in getDataBinder and a key in
   * InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.fragment_add_cloud_phone, LAYOUT_FRAGMENTADDCLOUDPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_account_balance, LAYOUT_ITEMACCOUNTBALANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_cloud_phone, LAYOUT_ITEMCVMCLOUDPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_image, LAYOUT_ITEMCVMIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_label, LAYOUT_ITEMCVMLABEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_label_info, LAYOUT_ITEMCVMLABELINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_middle_image, LAYOUT_ITEMCVMMIDDLEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_renew, LAYOUT_ITEMCVMRENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_cvm_small_image, LAYOUT_ITEMCVMSMALLIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_limit_time_discount, LAYOUT_ITEMLIMITTIMEDISCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.elnonia.app.R.layout.item_sec_kill, LAYOUT_ITEMSECKILL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, so the guard below falls through to the final return null
    // instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every case below compares this tag, so a null tag is rejected here with a RuntimeException
      // rather than reaching a case's IllegalArgumentException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Trace: item_cvm_renew's layout id maps to 8, the tag must equal "layout/item_cvm_renew_0",
      // and a new ItemCvmRenewBindingImpl is returned. Any other tag, such as another layout's,
      // throws IllegalArgumentException quoting the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTADDCLOUDPHONE: {
          if ("layout/fragment_add_cloud_phone_0".equals(tag)) {
            return new FragmentAddCloudPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_cloud_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACCOUNTBALANCE: {
          if ("layout/item_account_balance_0".equals(tag)) {
            return new ItemAccountBalanceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_account_balance is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMCLOUDPHONE: {
          if ("layout/item_cvm_cloud_phone_0".equals(tag)) {
            return new ItemCvmCloudPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_cloud_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMIMAGE: {
          if ("layout/item_cvm_image_0".equals(tag)) {
            return new ItemCvmImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMLABEL: {
          if ("layout/item_cvm_label_0".equals(tag)) {
            return new ItemCvmLabelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_label is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMLABELINFO: {
          if ("layout/item_cvm_label_info_0".equals(tag)) {
            return new ItemCvmLabelInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_label_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMMIDDLEIMAGE: {
          if ("layout/item_cvm_middle_image_0".equals(tag)) {
            return new ItemCvmMiddleImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_middle_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMRENEW: {
          if ("layout/item_cvm_renew_0".equals(tag)) {
            return new ItemCvmRenewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_renew is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCVMSMALLIMAGE: {
          if ("layout/item_cvm_small_image_0".equals(tag)) {
            return new ItemCvmSmallImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cvm_small_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIMITTIMEDISCOUNT: {
          if ("layout/item_limit_time_discount_0".equals(tag)) {
            return new ItemLimitTimeDiscountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_limit_time_discount is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSECKILL: {
          if ("layout/item_sec_kill_0".equals(tag)) {
            return new ItemSecKillBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sec_kill is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from INTERNAL_LAYOUT_ID_LOOKUP, since every value
    // from 1 to 11 has a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns here before any lookup, so views[0] below is always in range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and a null tag throws for a known layout. In every
    // other case this overload returns null, so callers get no binding from multiple root views.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // InnerLayoutIdLookup is initialized on first access, so its map is built only when a tag is
    // first looked up. An unknown tag gives 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids not present, and only id 0, matching BR._all, is
    // registered.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list holding the two dependency mappers on each call, with capacity 2 fitting
    // them exactly.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder class keeps the id-to-name table out of the outer class's static initialization
   * until convertBrIdToString first needs it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * The reverse of INTERNAL_LAYOUT_ID_LOOKUP, from tag string to R.layout id. Keys must match the
   * tags tested in getDataBinder exactly, including the _0 suffix.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/fragment_add_cloud_phone_0", cn.elnonia.app.R.layout.fragment_add_cloud_phone);
      sKeys.put("layout/item_account_balance_0", cn.elnonia.app.R.layout.item_account_balance);
      sKeys.put("layout/item_cvm_cloud_phone_0", cn.elnonia.app.R.layout.item_cvm_cloud_phone);
      sKeys.put("layout/item_cvm_image_0", cn.elnonia.app.R.layout.item_cvm_image);
      sKeys.put("layout/item_cvm_label_0", cn.elnonia.app.R.layout.item_cvm_label);
      sKeys.put("layout/item_cvm_label_info_0", cn.elnonia.app.R.layout.item_cvm_label_info);
      sKeys.put("layout/item_cvm_middle_image_0", cn.elnonia.app.R.layout.item_cvm_middle_image);
      sKeys.put("layout/item_cvm_renew_0", cn.elnonia.app.R.layout.item_cvm_renew);
      sKeys.put("layout/item_cvm_small_image_0", cn.elnonia.app.R.layout.item_cvm_small_image);
      sKeys.put("layout/item_limit_time_discount_0", cn.elnonia.app.R.layout.item_limit_time_discount);
      sKeys.put("layout/item_sec_kill_0", cn.elnonia.app.R.layout.item_sec_kill);
    }
  }
}
