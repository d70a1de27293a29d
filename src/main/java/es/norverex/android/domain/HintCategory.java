/*
 * Plain holder pairing a display title with a category code. Both fields are set through the
 * constructor or the setters, and toString prints each value in single quotes.
 */
package es.norverex.android.domain;

public class HintCategory
{
  private String title;
  private String categoryCode;

  /**
   * Leaves both fields null until the setters are called.
   */
  public HintCategory()
  {

  }

  public HintCategory(final String title, final String categoryCode)
  {
    this.title = title;
    this.categoryCode = categoryCode;
  }

  public void setTitle(final String title)
  {
    this.title = title;
  }

  public void setCategoryCode(final String categoryCode)
  {
    this.categoryCode = categoryCode;
  }

  public String getTitle()
  {
    return title;
  }

  public String getCategoryCode()
  {
    return categoryCode;
  }

  @Override
  public String toString()
  {
    return "HintCategory{" + "title='" + title + '\'' + ", categoryCode='" + categoryCode + '\'' + '}';
  }
}
