package es.norverex.android.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import es.norverex.android.OnAirApplication;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.PriceGsonAdapter;
import es.norverex.android.R;
import es.norverex.android.utilities.BooleanUtilities;
import es.norverex.android.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Product as parsed from JSON through the field names in SerializedName, with variants of the same
 * product listed in _mpnProducts.
 */
public class Product implements Parcelable
{
  public enum BookingState
  {
    CAN,
    NOT_BY_SHOP,
    NOT_BY_PRODUCT
  }

  @SerializedName("id")
  private int _id = -1;

  @SerializedName("model")
  private String _model;

  @SerializedName("brand")
  private String _brand;

  @SerializedName("title")
  private String _title;

  @SerializedName("novelty")
  private Boolean _novelty;

  @SerializedName("sale")
  private Boolean _sale;

  @SerializedName("low_img_url")
  private String _lowImgUrl;

  @SerializedName("low_img_width")
  private Integer _lowImgWidth;

  @SerializedName("low_img_height")
  private Integer _lowImgHeight;

  @SerializedName("price")
  private Price _price;

  @SerializedName("stock")
  private Integer _stock;

  @SerializedName("num_shops")
  private Integer _numShops;

  @SerializedName("highlights")
  private String _highlights;

  @SerializedName("characteristics")
  private String _characteristics;

  @SerializedName("gallery")
  private ArrayList<ProductImage> _gallery;

  @SerializedName("can_book")
  private Boolean _canBook;

  @SerializedName("product_can_book")
  private Boolean _productCanBook;

  @SerializedName("stock_can_book")
  private Boolean _stockCanBook;

  @SerializedName("color")
  private String _color;

  @SerializedName("size")
  private String _size;

  @SerializedName("sector")
  private Sector _sector;

  @SerializedName("mpn_products")
  private List<Product> _mpnProducts;

  public Product()
  {
  }

  /**
   * Read order must match writeToParcel exactly. Price, stock, highlights, characteristics,
   * gallery, stockCanBook and mpnProducts are not parcelled, so they come back null.
   */
  private Product(final Parcel in)
  {
    _id = in.readInt();
    _model = in.readString();
    _brand = in.readString();
    _title = in.readString();
    _novelty = (Boolean)in.readValue(Boolean.class.getClassLoader());
    _sale = (Boolean)in.readValue(Boolean.class.getClassLoader());
    _lowImgUrl = in.readString();
    _lowImgWidth = (Integer)in.readValue(Integer.class.getClassLoader());
    _lowImgHeight = (Integer)in.readValue(Integer.class.getClassLoader());
    _numShops = (Integer)in.readValue(Integer.class.getClassLoader());
    _canBook = (Boolean)in.readValue(Boolean.class.getClassLoader());
    _productCanBook = (Boolean)in.readValue(Boolean.class.getClassLoader());
    _color = in.readString();
    _size = in.readString();

    String sectorStr = in.readString();

    // The sector travels as its enum name; a name that is not a Sector constant makes valueOf
    // throw.
    _sector = sectorStr == null ? null : Sector.valueOf(sectorStr);
  }

  /**
   * Builds a Gson that reads and writes Price through PriceGsonAdapter and applies the same
   * exclusion strategy in both directions.
   */
  public static Gson getGsonParser()
  {
    final OnlySerializedAnnotationGsonExclusion exclusion = new OnlySerializedAnnotationGsonExclusion();

    return new GsonBuilder()
        .registerTypeAdapter(Price.class, new PriceGsonAdapter())
        .addDeserializationExclusionStrategy(exclusion)
        .addSerializationExclusionStrategy(exclusion)
        .create();
  }

  /**
   * Return an enum value corresponding to the state of product.
   *
   * @param product the instance of Product.
   * @param shop the instance of Shop.
   * @return An enum value corresponding to the state of product.
   */
  public static BookingState getBookingState(final Product product, final Shop shop)
  {
    // Any missing flag counts as allowed. productOnlyCanBook falls back to productCanBook when its
    // own flag is absent, and NOT_BY_PRODUCT is returned when both arguments are null.
    BookingState result = BookingState.NOT_BY_PRODUCT;

    final boolean shopCanBook = shop != null && shop.getCanBook() != null ? shop.getCanBook() : true;
    final boolean productCanBook = product != null && product.getCanBook() != null ? product.getCanBook() : true;
    final boolean productOnlyCanBook = product != null && product.getProductCanBook() != null ? product.getProductCanBook() : productCanBook;
    final boolean stockAllowed = product != null && product.getStockCanBook() != null ? product.getStockCanBook() : true;

    if (shop != null && product == null)
    {
      // With only a shop, its flag alone decides between NOT_BY_SHOP and CAN.
      result = BooleanUtilities.isBlank(Boolean.valueOf(shopCanBook)) ? BookingState.NOT_BY_SHOP : BookingState.CAN;
    }
    else if (shop == null && product != null)
    {
      // With only a product, booking is refused only when both the general flag and the
      // product-only flag say no.
      result = (BooleanUtilities.isBlank(Boolean.valueOf(productCanBook))
          && BooleanUtilities.isBlank(Boolean.valueOf(productOnlyCanBook))) ? BookingState.NOT_BY_PRODUCT : BookingState.CAN;
    }
    else if (shop != null && product != null)
    {
      // Check order matters: the product flag wins over the shop flag, and stock is checked last.
      // A product refused by both therefore reports NOT_BY_PRODUCT.
      if (!productOnlyCanBook)
      {
        result = BookingState.NOT_BY_PRODUCT;
      }
      else if (!shopCanBook)
      {
        result = BookingState.NOT_BY_SHOP;
      }
      else if (!stockAllowed)
      {
        result = BookingState.NOT_BY_PRODUCT;
      }
      else
      {
        result = BookingState.CAN;
      }
    }

    return result;
  }

  /**
   * Override all blank field with the value from another product
   *
   * @param other This instance will override not set values
   * @return This instance
   */
  public Product merge(final Product other)
  {
    // The id -1 set at field initialisation means no id has been assigned yet.
    if (_id == -1)
    {
      _id = other._id;
    }

    // String fields count as unset when blank by StringUtilities, while other fields count as
    // unset only when null.
    if (StringUtilities.isBlank(_model))
    {
      _model = other._model;
    }

    if (StringUtilities.isBlank(_brand))
    {
      _brand = other._brand;
    }

    if (StringUtilities.isBlank(_title))
    {
      _title = other._title;
    }

    if (_novelty == null)
    {
      _novelty = other._novelty;
    }

    if (_sale == null)
    {
      _sale = other._sale;
    }

    if (StringUtilities.isBlank(_lowImgUrl))
    {
      _lowImgUrl = other._lowImgUrl;
    }

    if (_lowImgWidth == null)
    {
      _lowImgWidth = other._lowImgWidth;
    }

    if (_lowImgHeight == null)
    {
      _lowImgHeight = other._lowImgHeight;
    }

    if (_price == null)
    {
      _price = other._price;
    }

    if (_stock == null)
    {
      _stock = other._stock;
    }

    // Unlike the other fields, the shop count from other replaces this one whenever other has a
    // value, so the null check after it has no effect.
    if (other._numShops != null)
    {
      _numShops = other._numShops;
    }

    if (_numShops == null)
    {
      _numShops = other._numShops;
    }

    if (StringUtilities.isBlank(_highlights))
    {
      _highlights = other._highlights;
    }

    if (StringUtilities.isBlank(_characteristics))
    {
      _characteristics = other._characteristics;
    }

    if (_gallery == null)
    {
      _gallery = other._gallery;
    }

    if (_canBook == null)
    {
      _canBook = other._canBook;
    }

    if (_productCanBook == null)
    {
      _productCanBook = other._productCanBook;
    }

    if (_stockCanBook == null)
    {
      _stockCanBook = other._stockCanBook;
    }

    // Color and size are copied only when null, so an empty string here is kept.
    if (_color == null)
    {
      _color = other._color;
    }

    if (_size == null)
    {
      _size = other._size;
    }

    if (_sector == null)
    {
      _sector = other._sector;
    }

    if (_mpnProducts == null)
    {
      _mpnProducts = other._mpnProducts;
    }

    return this;
  }

  /**
   * This product is checked first, then each variant in list order; returns null when nothing has
   * both the color and the size.
   */
  public Product findMpnProductBySizeAndColor(final String color, final String size)
  {
    if (this.matchColor(color) && this.matchSize(size))
    {
      return this;
    }
    else if (_mpnProducts != null)
    {
      for (final Product mpnProduct : _mpnProducts)
      {
        if (mpnProduct.matchColor(color) && mpnProduct.matchSize(size))
        {
          return mpnProduct;
        }
      }
    }

    return null;
  }

  /**
   * Returns the first match for the color, this product first; returns null when none has it.
   */
  public Product findMpnFirstProductByColor(final String color)
  {
    if (this.matchColor(color))
    {
      return this;
    }
    else if (_mpnProducts != null)
    {
      for (final Product mpnProduct : _mpnProducts)
      {
        if (mpnProduct.matchColor(color))
        {
          return mpnProduct;
        }
      }
    }
    
    return null;
  }

  /**
   * Builds one entry per distinct color, compared ignoring case; the first product with that color
   * after sorting by id supplies the image.
   */
  public List<ColorWithImage> getMpnProductColorWithImg()
  {
    final List<ColorWithImage> result = new ArrayList<>();
    final List<Product> mpnProducts = _mpnProducts == null ? null : new ArrayList<>(_mpnProducts);

    if (mpnProducts != null) {
      // Add base product to mpnProducts
      mpnProducts.add(this);
      mpnProducts.add(this);

      // Sort mpnProducts by product.id
      final Comparator compareById =
          new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
              if (p1.getId() > p2.getId()) {
                return 1;
              } else if (p1.getId() < p2.getId()) {
                return -1;
              } else {
                return 0;
              }
            }
          };
      Collections.sort(mpnProducts, compareById);

      if (mpnProducts != null) {
        for (final Product product : mpnProducts) {
          if (product.getColor() != null) {
            // Add to result only first product with color founded
            final ColorWithImage colorWithImage =
                new ColorWithImage(product.getColor(), product.getLowImgUrl());
            boolean founded = false;
            int i = 0;
            // Linear search is used because the color check ignores case, which a set would not
            // do.
            while (!founded && i < result.size()) {
              final ColorWithImage current = result.get(i);
              if (product.getColor().equalsIgnoreCase(current.getColor())) {
                founded = true;
              } else {
                i++;
              }
            }

            if (!founded) {
              result.add(colorWithImage);
            }
          }
        }
      }
    } else {
      /** No Mpn Products list, with current product colors */
      result.add(new ColorWithImage(getColor(), getLowImgUrl()));
    }

    return result;
  }

  /**
   * Distinct non-null variant sizes, this product included; with no variant list the set holds
   * this product's size, even when it is null.
   */
  public Set<String> getMpnProductSizes()
  {
    Set<String> setSizes = new HashSet<>();
    final List<Product> mpnProducts = _mpnProducts == null ? null : new ArrayList<>(_mpnProducts);

    if (mpnProducts != null)
    {
      // Add base product to mpnProducts
      mpnProducts.add(this);

      // Sort mpnProducts by product.id
      final Comparator compareById = new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
              if (p1.getId() > p2.getId()) {
                return 1;
              } else if (p1.getId() < p2.getId()) {
                return -1;
              } else {
                return 0;
              }
            }
          };
      Collections.sort(mpnProducts, compareById);

      if (mpnProducts != null)
      {
        final List<String> result = new ArrayList<>();

        for (final Product product : mpnProducts) {
          if (product.getSize() != null) {
            result.add(product.getSize());
          }
        }

        setSizes = new HashSet<>(result);
      }
    }
    else
    {
      setSizes.add(getSize());
    }

    return setSizes;
  }

  /**
   * Sizes available in the given color, ordered by OnAirApplication.sortSizes and without repeats.
   */
  public List<String> getMpnProductSizes(final String color) {
    final List<String> result = new ArrayList<>();
    final List<Product> mpnProducts = _mpnProducts == null ? null : new ArrayList<>(_mpnProducts);

    if (mpnProducts != null)
    {
      // Add base product to mpnProducts
      mpnProducts.add(this);

      // Sort mpnProducts by product SIZE
      final Comparator compareByProductSize = new Comparator<Product>() {
        @Override
        public int compare(Product pr1, Product pr2) {
          List<String> sizes = OnAirApplication.sortSizes();
          // A size missing from the reference list gets index -1 and sorts before every known
          // size.
          int pr1Index = sizes.indexOf(pr1.getSize());
          int pr2Index = sizes.indexOf(pr2.getSize());

          if (pr1Index > pr2Index) {
            return 1;
          } else if (pr1Index < pr2Index) {
            return -1;
          } else {
            return 0;
          }
        }
      };
      Collections.sort(mpnProducts, compareByProductSize);

      if (mpnProducts != null)
      {
        for (final Product product : mpnProducts) {
          if (product.getSize() != null && product.matchColor(color) && !result.contains(product.getSize())) {
            result.add(product.getSize());
          }
        }
      }
    }
    else
    {
      // Product without mpnProducts
      result.add(getSize());
    }

    return result;
  }

  public boolean matchColor(final String otherColor)
  {
    // Exact, case-sensitive match, unlike the case-insensitive color check in
    // getMpnProductColorWithImg; a null own color never matches.
    return _color != null && _color.equals(otherColor);
  }

  public boolean matchSize(final String otherSize)
  {
    return _size != null && _size.equals(otherSize);
  }

  public String getShareText(final Context context)
  {
    // StringUtilities.getString is applied to brand and model before they are formatted into the
    // share text.
    return context.getString(R.string.share_product, StringUtilities.getString(_brand),
        StringUtilities.getString(_model));
  }

  public String getShareText(final Context context, final Shop shop) {
    // Throws if shop is null.
    return getShareText(context, shop.getChainName(), shop.getName());
  }

  public String getShareText(final Context context, final String chainName, final String shopName)
  {
    return context.getString(
        R.string.share_product_with_shop,
        StringUtilities.getString(_brand),
        StringUtilities.getString(_model),
        StringUtilities.getString(chainName),
        StringUtilities.getString(shopName));
  }

  /**
   * return _gallery with a gallery image added if there a low-res url without gallery image (with same url).
   *
   * @return _gallery as ArrayList&lt;ProductImage&gt;.
   */
  public ArrayList<ProductImage> galleryWithProductImage()
  {
    // Puts the low-res image at the front only when no gallery image has the same URL, compared
    // ignoring case.
    final ArrayList<ProductImage> result = new ArrayList<>();

    //Add to result the product image only if _lowImgUrl has a value and there not exists _gallery item with same url
    if (!StringUtilities.isBlank(_lowImgUrl))
    {
      boolean founded = false;
      int i = 0;
      while (!founded && _gallery != null && i < _gallery.size())
      {
        final ProductImage current = _gallery.get(i);
        if (current.getPicUrl() != null && current.getPicUrl().equalsIgnoreCase(_lowImgUrl))
        {
          founded = true;
        }
        else
        {
          i++;
        }
      }

      if (!founded)
      {
        // A made-up entry with id -1 that uses the low-res URL and size for both the low and the
        // full picture.
        final ProductImage productImage = new ProductImage();
        productImage.setId(-1);
        productImage.setProductId(_id);
        productImage.setLowUrl(_lowImgUrl);
        // The Integer width and height are unboxed here and throw if they are null.
        productImage.setLowWidth(_lowImgWidth);
        productImage.setLowHeight(_lowImgHeight);
        productImage.setPicUrl(_lowImgUrl);
        productImage.setPicWidth(_lowImgWidth);
        productImage.setPicHeight(_lowImgHeight);

        result.add(productImage);
      }
    }

    //Limit number of images showed in the product gallery to 12.
    if (_gallery != null)
    {
      // At most 12 gallery items are added, so the result can hold 13 when the low-res entry is
      // added. For example, 20 gallery items plus an unmatched low-res URL give 13.
      final int max = _gallery.size() > 12 ? 12 : _gallery.size();
      for (int j = 0; j < max; j++)
      {
        result.add(_gallery.get(j));
      }
    }

    return result;
  }

  /**
   * Get _id.
   *
   * @return _id as int.
   */
  public int getId()
  {
    return _id;
  }

  /**
   * Set _id.
   *
   * @param id the value to set.
   */
  public void setId(final int id)
  {
    _id = id;
  }

  /**
   * Get _model.
   *
   * @return _model as String.
   */
  public String getModel()
  {
    return _model;
  }

  /**
   * Set _model.
   *
   * @param model the value to set.
   */
  public void setModel(final String model)
  {
    _model = model;
  }

  /**
   * Get _brand.
   *
   * @return _brand as String.
   */
  public String getBrand()
  {
    return _brand;
  }

  /**
   * Set _brand.
   *
   * @param brand the value to set.
   */
  public void setBrand(final String brand)
  {
    _brand = brand;
  }

  /**
   * Get _title.
   *
   * @return _title as String.
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Set _title.
   *
   * @param title the value to set.
   */
  public void setTitle(final String title)
  {
    _title = title;
  }

  /**
   * Get _novelty.
   *
   * @return _novelty as Boolean.
   */
  public Boolean getNovelty()
  {
    return _novelty;
  }

  /**
   * Set _novelty.
   *
   * @param novelty the value to set.
   */
  public void setNovelty(final Boolean novelty)
  {
    _novelty = novelty;
  }

  /**
   * Get _sale.
   *
   * @return _sale as Boolean.
   */
  public Boolean getSale()
  {
    return _sale;
  }

  /**
   * Set _sale.
   *
   * @param sale the value to set.
   */
  public void setSale(final Boolean sale)
  {
    _sale = sale;
  }

  /**
   * Get _lowImgUrl.
   *
   * @return _lowImgUrl as String.
   */
  public String getLowImgUrl()
  {
    return _lowImgUrl;
  }

  /**
   * Set _lowImgUrl.
   *
   * @param lowImgUrl the value to set.
   */
  public void setLowImgUrl(final String lowImgUrl)
  {
    _lowImgUrl = lowImgUrl;
  }

  /**
   * Get _lowImgWidth.
   *
   * @return _lowImgWidth as Integer.
   */
  public Integer getLowImgWidth()
  {
    return _lowImgWidth;
  }

  /**
   * Set _lowImgWidth.
   *
   * @param lowImgWidth the value to set.
   */
  public void setLowImgWidth(final Integer lowImgWidth)
  {
    _lowImgWidth = lowImgWidth;
  }

  /**
   * Get _lowImgHeight.
   *
   * @return _lowImgHeight as Integer.
   */
  public Integer getLowImgHeight()
  {
    return _lowImgHeight;
  }

  /**
   * Set _lowImgHeight.
   *
   * @param lowImgHeight the value to set.
   */
  public void setLowImgHeight(final Integer lowImgHeight)
  {
    _lowImgHeight = lowImgHeight;
  }

  /**
   * Get _price.
   *
   * @return _price as Float.
   */
  public Float getPrice()
  {
    // Price is wrapped in a Price object; this returns its float value or null when no price is
    // set.
    return _price == null ? null : _price.getPrice();
  }

  /**
   * Set _price.
   *
   * @param price the value to set.
   */
  public void setPrice(final Float price)
  {
    // Always wraps the value, so passing null still leaves a non-null Price holding null.
    _price = new Price(price);
  }

  /**
   * Get _stock.
   *
   * @return _stock as Integer.
   */
  public Integer getStock()
  {
    return _stock;
  }

  /**
   * Set _stock.
   *
   * @param stock the value to set.
   */
  public void setStock(final Integer stock)
  {
    _stock = stock;
  }

  /**
   * Get _numShops.
   *
   * @return _numShops as Integer.
   */
  public Integer getNumShops()
  {
    return _numShops;
  }

  /**
   * Set _numShops.
   *
   * @param numShops the value to set.
   */
  public void setNumShops(final Integer numShops)
  {
    _numShops = numShops;
  }

  /**
   * Get _highlights.
   *
   * @return _highlights as String.
   */
  public String getHighlights()
  {
    return _highlights;
  }

  /**
   * Set _highlights.
   *
   * @param highlights the value to set.
   */
  public void setHighlights(final String highlights)
  {
    _highlights = highlights;
  }

  /**
   * Get _characteristics.
   *
   * @return _characteristics as String.
   */
  public String getCharacteristics()
  {
    return _characteristics;
  }

  /**
   * Set _characteristics.
   *
   * @param characteristics the value to set.
   */
  public void setCharacteristics(final String characteristics)
  {
    _characteristics = characteristics;
  }

  /**
   * Get _gallery.
   *
   * @return _gallery as ArrayList&lt;ProductImage&gt;.
   */
  public ArrayList<ProductImage> getGallery()
  {
    return _gallery;
  }

  /**
   * Set _gallery.
   *
   * @param gallery the value to set.
   */
  public void setGallery(final ArrayList<ProductImage> gallery)
  {
    _gallery = gallery;
  }

  /**
   * Get _canBook.
   *
   * @return _canBook as Boolean.
   */
  public Boolean getCanBook()
  {
    return _canBook;
  }

  /**
   * Set _canBook.
   *
   * @param canBook the value to set.
   */
  public void setCanBook(final Boolean canBook)
  {
    _canBook = canBook;
  }

  /**
   * Get _productCanBook.
   *
   * @return _productCanBook as Boolean.
   */
  public Boolean getProductCanBook()
  {
    return _productCanBook;
  }

  /**
   * Set _productCanBook.
   *
   * @param productCanBook the value to set.
   */
  public void setProductCanBook(final Boolean productCanBook)
  {
    _productCanBook = productCanBook;
  }

  /**
   * Get _stockCanBook.
   *
   * @return _stockCanBook as Boolean.
   */
  public Boolean getStockCanBook()
  {
    return _stockCanBook;
  }

  /**
   * Set _stockCanBook.
   *
   * @param stockCanBook the value to set.
   */
  public void setStockCanBook(final Boolean stockCanBook)
  {
    _stockCanBook = stockCanBook;
  }

  /**
   * Get _sector.
   *
   * @return _sector as Sector.
   */
  public Sector getSector()
  {
    return _sector;
  }

  /**
   * Set _sector.
   *
   * @param sector the value to set.
   */
  public void setSector(final Sector sector)
  {
    _sector = sector;
  }

  /**
   * Get _mpnProducts.
   *
   * @return _mpnProducts as List.
   */
  public List<Product> getMpnProducts()
  {
    return _mpnProducts;
  }

  /**
   * Set _mpnProducts.
   *
   * @param mpnProducts the value to set.
   */
  public void setMpnProducts(final List<Product> mpnProducts)
  {
    _mpnProducts = mpnProducts;
  }

  public String getColor()
  {
    return _color;
  }

  public void setColor(final String color)
  {
    _color = color;
  }

  public String getSize()
  {
    return _size;
  }

  public void setSize(final String size)
  {
    _size = size;
  }

  public boolean isFashion()
  {
    return _sector != null && _sector.equals(Sector.FASHION);
  }

  public enum Sector
  {
    DEFAULT, FASHION, HOME, TECH
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags)
  {
    dest.writeInt(_id);
    dest.writeString(_model);
    dest.writeString(_brand);
    dest.writeString(_title);
    dest.writeValue(_novelty);
    dest.writeValue(_sale);
    dest.writeString(_lowImgUrl);
    dest.writeValue(_lowImgWidth);
    dest.writeValue(_lowImgHeight);
    dest.writeValue(_numShops);
    dest.writeValue(_canBook);
    dest.writeValue(_productCanBook);
    dest.writeString(_color);
    dest.writeString(_size);

    // A null sector is written as a null string so that the reader can restore null.
    if (_sector != null)
    {
      dest.writeString(_sector.toString());
    }
    else
    {
      dest.writeString(null);
    }
  }

  public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>()
  {
    @Override
    public Product createFromParcel(Parcel in)
    {
      return new Product(in);
    }

    @Override
    public Product[] newArray(int size)
    {
      return new Product[size];
    }
  };

  /**
   * Inner, non-static class, so each instance keeps a reference to the Product that made it.
   */
  public class ColorWithImage
  {
    private String _color;
    private String _image;

    public ColorWithImage(final String color, final String image)
    {
      this._color = color;
      this._image = image;
    }

    /**
     * Get _color.
     *
     * @return _color as String.
     */
    public String getColor()
    {
      return _color;
    }

    /**
     * Get _image.
     *
     * @return _image as String.
     */
    public String getImage()
    {
      return _image;
    }

    /**
     * Set _color.
     *
     * @param color the value to set.
     */
    public void setColor(final String color)
    {
      this._color = color;
    }

    /**
     * Set _image.
     *
     * @param image the value to set.
     */
    public void setImage(final String image)
    {
      this._image = image;
    }
  }
}
