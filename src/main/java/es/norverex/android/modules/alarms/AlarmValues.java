/*
 * Holds the parameters of one alarm as a mutable value object: alarm type, session and push
 * identifiers, product, optional availability, price and shop, and a location given as
 * coordinates, town name and range. The constructor fills every field at once, and each getter and
 * setter pair reads or replaces a single field with no validation or derived values.
 */
package es.norverex.android.modules.alarms;

import es.norverex.android.constants.OnairConstants;

public class AlarmValues {

    private OnairConstants.AlarmType _alarmType;
    private String _sessionId;
    private String _pushId;
    private int _productId;
    /**
     * Boxed, so it is null when the constructor receives null; isAvailability returns that null as
     * is, so a caller that unboxes it must check first.
     */
    private Boolean _availability;
    /**
     * Null is possible here only through the constructor, since setPrice takes a primitive and
     * always stores a value.
     */
    private Double _price;
    /**
     * A null here can only come from the constructor; setShopId takes an int, so after any call to
     * it the field is non-null.
     */
    private Integer _shopId;
    private float _latitude;
    private float _longitude;
    private String _townName;
    private float _range;

    public AlarmValues(
            OnairConstants.AlarmType alarmType,
            String sessionId,
            String pushId,
            int productId,
            Boolean availability,
            Double price,
            Integer shopId,
            float latitude,
            float longitude,
            String townName,
            float range
    ) {
        _alarmType = alarmType;
        _sessionId = sessionId;
        _pushId = pushId;
        _productId = productId;
        _availability = availability;
        _price = price;
        _shopId = shopId;
        _latitude = latitude;
        _longitude = longitude;
        _townName = townName;
        _range = range;
    }

    public OnairConstants.AlarmType getAlarmType() {
        return _alarmType;
    }

    public void setAlarmType(OnairConstants.AlarmType _alarmType) {
        this._alarmType = _alarmType;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String _sessionId) {
        this._sessionId = _sessionId;
    }

    public String getPushId() {
        return _pushId;
    }

    public void setPushId(String _pushId) {
        this._pushId = _pushId;
    }

    public int getProductId() {
        return _productId;
    }

    public void setProductId(int _productId) {
        this._productId = _productId;
    }

    public Boolean isAvailability() {
        return _availability;
    }

    /**
     * Takes a primitive, so this setter can never put the field back to null.
     */
    public void setAvailability(boolean _availability) {
        this._availability = _availability;
    }

    public Double getPrice() {
        return _price;
    }

    public void setPrice(double _price) {
        this._price = _price;
    }

    public Integer getShopId() {
        return _shopId;
    }

    public void setShopId(int _shopId) {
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

    public void setRange(float _range) {
        this._range = _range;
    }

    public String getTownName() {
        return _townName;
    }

    public void setTownName(String _townName) {
        this._townName = _townName;
    }
}
