package es.norverex.android.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a wrapper to represent a list of strings with suggests.
 */
public class ArrayStringWithSuggests {

  /**
   * Gson fills these from the "values" and "suggests" keys; either may be null if the response
   * lacks it.
   */
  @SerializedName("values")
  private List<String> _values;

  @SerializedName("suggests")
  private Suggests _suggests;

  public List<String> getValues() {
    return _values;
  }

  public void setValues(List<String> values) {
    this._values = values;
  }

  public Suggests getSuggests() {
    return _suggests;
  }

  public void setSuggests(Suggests suggests) {
    _suggests = suggests;
  }

}
