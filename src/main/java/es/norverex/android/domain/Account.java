/*
 * Holds a user's profile and notification preferences, filled from JSON by Gson through the
 * @SerializedName keys and passed between Android components as a Parcelable. The check methods
 * read the fields directly: isPasswordValid and areNotiHoursValid each test one rule, while
 * hasMinValuesForUpdateUserParams and isCompleted test two different sets of required fields. The
 * parcel carries only the name and the ten notification fields, which writeToParcel writes and the
 * private Parcel constructor reads in the same order; every other field comes back null.
 */
package es.norverex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import es.norverex.android.utilities.StringUtilities;

/**
 * Class that holds the user settings data
 */
public class Account implements Parcelable {

  @SerializedName("name")
  private String _name;

  @SerializedName("surnames")
  private String _surnames;

  @SerializedName("email")
  private String _email;

  @SerializedName("password")
  private String _password;

  /**
   * Boxed Boolean, like the other flags here, so a key missing from the JSON leaves null and "not
   * sent" stays distinct from false.
   */
  @SerializedName("male")
  private Boolean _male;

  @SerializedName("country")
  private String _country;

  @SerializedName("postal_code")
  private String _postalCode;

  @SerializedName("phone")
  private String _phone;

  /**
   * Filled from the default_distance key; hasMinValuesForUpdateUserParams requires it to be
   * non-null and at least 0.
   */
  @SerializedName("default_distance")
  private Integer _userRange;

  /**
   * Set from the server's email_confirmed key and never carried through a parcel.
   */
  @SerializedName("email_confirmed")
  private Boolean _emailConfirmed;

  @SerializedName("percent_bookings")
  private Float _bookingsPercent;

  @SerializedName("total_bookings")
  private Integer _bookingsTotal;

  @SerializedName("accept_app_notifications")
  private Boolean _notiAcceptFromApp;

  @SerializedName("accept_email_notifications")
  private Boolean _notiAcceptFromEmail;

  @SerializedName("booking_app_notifications")
  private Boolean _notiBookingFromApp;

  @SerializedName("booking_email_notifications")
  private Boolean _notiBookingFromEmail;

  @SerializedName("during_week")
  private Boolean _notiDuringWeek;

  @SerializedName("during_weekend")
  private Boolean _notiDuringWeekend;

  /**
   * Start and end hours of the weekday and weekend notification windows; areNotiHoursValid needs
   * all four set and each start strictly below its end.
   */
  @SerializedName("during_week_start_hour")
  private Integer _notiDuringWeekStartHour;

  @SerializedName("during_week_end_hour")
  private Integer _notiDuringWeekEndHour;

  @SerializedName("during_weekend_start_hour")
  private Integer _notiDuringWeekendStartHour;

  @SerializedName("during_weekend_end_hour")
  private Integer _notiDuringWeekendEndHour;


  public static final int DEFAULT_NOTI_DURING_WEEK_START_HOUR = 12;
  public static final int DEFAULT_NOTI_DURING_WEEK_END_HOUR = 12;
  public static final int DEFAULT_NOTI_DURING_WEEKEND_START_HOUR = 12;
  public static final int DEFAULT_NOTI_DURING_WEEKEND_END_HOUR = 12;

  public static final float DEFAULT_BOOKINGS_PERCENT = 100;
  public static final int DEFAULT_BOOKINGS_TOTAL = 0;

  public static final boolean DEFAULT_NOTI_ACCEPT_FROM_APP = true;
  public static final boolean DEFAULT_NOTI_ACCEPT_FROM_EMAIL = false;
  public static final boolean DEFAULT_NOTI_BOOKING_FROM_APP = true;
  public static final boolean DEFAULT_NOTI_BOOKING_FROM_EMAIL = true;
  public static final boolean DEFAULT_NOTI_DURING_WEEK = true;
  public static final boolean DEFAULT_NOTI_DURING_WEEKEND = true;

  public Account() {
  }

  public boolean isPasswordValid() {
    // True only for a non-null password of at least four characters counted by String.length, with
    // no trimming: "abcd" passes, while "abc" and null fail.
    return _password != null && _password.length() >= 4;
  }

  public boolean areNotiHoursValid() {
    // The null checks come first because the comparisons below unbox the Integers and would throw
    // on null. Example: weekday 9 to 18 and weekend 10 to 14 gives true. Weekday 9 to 9 gives
    // false because the comparison is strict. A null weekend end hour gives false without any
    // comparison.
    if (_notiDuringWeekStartHour != null &&
        _notiDuringWeekEndHour != null &&
        _notiDuringWeekendStartHour != null &&
        _notiDuringWeekendEndHour != null) {

      if (_notiDuringWeekStartHour < _notiDuringWeekEndHour &&
          _notiDuringWeekendStartHour < _notiDuringWeekendEndHour) {
        return true;
      }
    }
    return false;
  }

  public boolean hasMinValuesForUpdateUserParams() {
    // Requires name and surnames to be non-blank by StringUtilities.isBlank and a range of 0 or
    // more: a range of 0 passes, while -1 or null fails. Email, password and the notification
    // fields play no part here.
    if (!StringUtilities.isBlank(_name) &&
        !StringUtilities.isBlank(_surnames) &&
        _userRange != null && _userRange > -1) {
      return true;
    }
    return false;
  }

  public boolean isCompleted() {
    // Checks only these six contact fields. Password, gender, range and flags are not looked at,
    // so an account can count as complete and still fail isPasswordValid.
    return !StringUtilities.isBlank(_name) &&
        !StringUtilities.isBlank(_surnames) &&
        !StringUtilities.isBlank(_email) &&
        !StringUtilities.isBlank(_country) &&
        !StringUtilities.isBlank(_postalCode) &&
        !StringUtilities.isBlank(_phone);
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getEmail() {
    return _email;
  }

  public void setEmail(String email) {
    _email = email;
  }

  public String getSurnames() {
    return _surnames;
  }

  public void setSurnames(String surnames) {
    _surnames = surnames;
  }

  public String getPassword() {
    return _password;
  }

  public void setPassword(String password) {
    _password = password;
  }

  public Boolean getMale() {
    return _male;
  }

  public void setMale(Boolean male) {
    _male = male;
  }

  public String getCountry() {
    return _country;
  }

  public void setCountry(String country) {
    this._country = country;
  }

  public String getPostalCode() {
    return _postalCode;
  }

  public void setPostalCode(String postalCode) {
    _postalCode = postalCode;
  }

  public String getPhone() {
    return _phone;
  }

  public void setPhone(String phone) {
    _phone = phone;
  }

  public Integer getUserRange() {
    return _userRange;
  }

  public void setUserRange(Integer userRange) {
    _userRange = userRange;
  }

  public Boolean getEmailConfirmed() {
    return _emailConfirmed;
  }

  public void setEmailConfirmed(Boolean _emailConfirmed) {
    this._emailConfirmed = _emailConfirmed;
  }

  public Float getBookingsPercent() {
    return _bookingsPercent;
  }

  public void setBookingsPercent(Float _bookingsPercent) {
    this._bookingsPercent = _bookingsPercent;
  }

  public Integer getBookingsTotal() {
    return _bookingsTotal;
  }

  public void setBookingsTotal(Integer _bookingsTotal) {
    this._bookingsTotal = _bookingsTotal;
  }

  public Boolean getNotiAcceptFromApp() {
    return _notiAcceptFromApp;
  }

  public void setNotiAcceptFromApp(Boolean _notiAcceptFromApp) {
    this._notiAcceptFromApp = _notiAcceptFromApp;
  }

  public Boolean getNotiAcceptFromEmail() {
    return _notiAcceptFromEmail;
  }

  public void setNotiAcceptFromEmail(Boolean _notiAcceptFromEmail) {
    this._notiAcceptFromEmail = _notiAcceptFromEmail;
  }

  public Boolean getNotiBookingFromApp() {
    return _notiBookingFromApp;
  }

  public void setNotiBookingFromApp(Boolean _notiBookingFromApp) {
    this._notiBookingFromApp = _notiBookingFromApp;
  }

  public Boolean getNotiBookingFromEmail() {
    return _notiBookingFromEmail;
  }

  public void setNotiBookingFromEmail(Boolean _notiBookingFromEmail) {
    this._notiBookingFromEmail = _notiBookingFromEmail;
  }

  public Boolean getNotiDuringWeek() {
    return _notiDuringWeek;
  }

  public void setNotiDuringWeek(Boolean _notiDuringWeek) {
    this._notiDuringWeek = _notiDuringWeek;
  }

  public Boolean getNotiDuringWeekend() {
    return _notiDuringWeekend;
  }

  public void setNotiDuringWeekend(Boolean _notiDuringWeekend) {
    this._notiDuringWeekend = _notiDuringWeekend;
  }

  public Integer getNotiDuringWeekStartHour() {
    return _notiDuringWeekStartHour;
  }

  public void setNotiDuringWeekStartHour(Integer notiDuringWeekStartHour) {
    this._notiDuringWeekStartHour = notiDuringWeekStartHour;
  }

  public Integer getNotiDuringWeekEndHour() {
    return _notiDuringWeekEndHour;
  }

  public void setNotiDuringWeekEndHour(Integer notiDuringWeekEndHour) {
    this._notiDuringWeekEndHour = notiDuringWeekEndHour;
  }

  public Integer getNotiDuringWeekendStartHour() {
    return _notiDuringWeekendStartHour;
  }

  public void setNotiDuringWeekendStartHour(Integer notiDuringWeekendStartHour) {
    this._notiDuringWeekendStartHour = notiDuringWeekendStartHour;
  }

  public Integer getNotiDuringWeekendEndHour() {
    return _notiDuringWeekendEndHour;
  }

  public void setNotiDuringWeekendEndHour(Integer notiDuringWeekendEndHour) {
    this._notiDuringWeekendEndHour = notiDuringWeekendEndHour;
  }


  /**
   * Parcelable implementation
   */

  private Account(Parcel in) {
    // Reads back in exactly the order writeToParcel writes: the name, then six Booleans, then four
    // Integers. A new field must go at the same position in both methods, or every later value
    // lands on the wrong field.
    this._name = in.readString();
    // readValue returns what writeValue stored, including null, so unset flags stay null after the
    // round trip.
    this._notiAcceptFromApp = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this._notiAcceptFromEmail = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this._notiBookingFromApp = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this._notiBookingFromEmail = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this._notiDuringWeek = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this._notiDuringWeekend = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this._notiDuringWeekStartHour = (Integer) in.readValue(Integer.class.getClassLoader());
    this._notiDuringWeekEndHour = (Integer) in.readValue(Integer.class.getClassLoader());
    this._notiDuringWeekendStartHour = (Integer) in.readValue(Integer.class.getClassLoader());
    this._notiDuringWeekendEndHour = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Surnames, email, password, gender, country, postal code, phone, range, email confirmation
    // and the bookings fields are not written, so a copy rebuilt from the parcel has them null.
    dest.writeString(_name);
    dest.writeValue(_notiAcceptFromApp);
    dest.writeValue(_notiAcceptFromEmail);
    dest.writeValue(_notiBookingFromApp);
    dest.writeValue(_notiBookingFromEmail);
    dest.writeValue(_notiDuringWeek);
    dest.writeValue(_notiDuringWeekend);
    // writeValue rather than writeInt, so a null hour survives the parcel as null.
    dest.writeValue(_notiDuringWeekStartHour);
    dest.writeValue(_notiDuringWeekEndHour);
    dest.writeValue(_notiDuringWeekendStartHour);
    dest.writeValue(_notiDuringWeekendEndHour);
  }

  /**
   * Android uses this static CREATOR to rebuild Account objects and arrays from a parcel;
   * createFromParcel delegates to the private Parcel constructor.
   */
  public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
    @Override
    public Account createFromParcel(Parcel in) {
      return new Account(in);
    }

    @Override
    public Account[] newArray(int size) {
      return new Account[size];
    }
  };
}
