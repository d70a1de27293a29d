/*
 * Stores an alarm's type, product, availability, price, shop id, latitude, longitude, range and
 * town name as a Sugar ORM record, with no JSON annotations and no validation. Values go in
 * through the full constructor or the setters and come out unchanged through the getters.
 */
package es.norverex.android.domain;

import com.orm.SugarRecord;

import es.norverex.android.constants.OnairConstants;

public class AlarmForWs extends SugarRecord<AlarmForWs> {

  /**
   * Availability, price and shop id are boxed and may be null; latitude, longitude and range are
   * primitive floats that start at 0.
   */
  private OnairConstants.AlarmType _alarmType;
  private int _productId;
  private Boolean _availability;
  private Double _price;
  private Integer _shopId;
  private float _latitude;
  private float _longitude;
  private float _range;
  private String _townName;

  /**
   * Stores each argument as given; townName fills _townName, and nothing is checked or converted.
   */
  public AlarmForWs(OnairConstants.AlarmType _alarmType, int _productId, Boolean _availability,
                    Double _price, Integer _shopId, float _latitude, float _longitude, float _range, String townName) {
    this._alarmType = _alarmType;
    this._productId = _productId;
    this._availability = _availability;
    this._price = _price;
    this._shopId = _shopId;
    this._latitude = _latitude;
    this._longitude = _longitude;
    this._range = _range;
    this._townName = townName;
  }

  /**
   * No-argument constructor that Sugar ORM uses to rebuild records read from the database; the
   * fields keep their defaults.
   */
  public AlarmForWs() {

  }

  public OnairConstants.AlarmType getAlarmType() {
    return _alarmType;
  }

  public void setAlarmType(OnairConstants.AlarmType _alarmType) {
    this._alarmType = _alarmType;
  }

  public int getProductId() {
    return _productId;
  }

  public void setProductId(int _productId) {
    this._productId = _productId;
  }

  /**
   * Returns the boxed value, which may be null, so unboxing it into a boolean would then throw.
   */
  public Boolean isAvailability() {
    return _availability;
  }

  public void setAvailability(Boolean _availability) {
    this._availability = _availability;
  }

  public Double getPrice() {
    return _price;
  }

  public void setPrice(Double _price) {
    this._price = _price;
  }

  public Integer getShopId() {
    return _shopId;
  }

  public void setShopId(Integer _shopId) {
    this._shopId = _shopId;
  }

  public float getLatitude() {
    return _latitude;
  }

  public void setLatitude(float _latitude) {
    this._latitude = _latitude;
  }

  public float getLongitude() {
    return _longitude;
  }

  public void setLongitude(float _longitude) {
    this._longitude = _longitude;
  }

  public float getRange() {
    return _range;
  }

  public void setRange(float range) {
    this._range = range;
  }

  public String getTownName() {
    return _townName;
  }

  public void setTownName(String _townName) {
    this._townName = _townName;
  }
}
