package es.norverex.android.utilities;

import android.content.Intent;
import android.os.Bundle;

/**
 * @see Serializer
 * @see Deserializer
 */
public class EnumUtilities {
  
  public static class Deserializer<T extends Enum<T>> {
    
    /**
     * Enums are stored by ordinal, so reordering or inserting constants changes what stored values
     * decode to.
     */
    protected Class<T>  _victimType;
    protected String    _name;
    
    public Deserializer(Class<T> type) {
      _victimType = type;
      // The default key is the enum's full class name, so writer and reader agree without passing
      // a key.
      _name       = _victimType.getName();
    }

    public T from(Intent intent) {
      return from(_name, intent);
    }

    public T from(String key, Intent intent) {
      // A present extra maps its int to the constant at that ordinal; an out-of-range value throws
      // ArrayIndexOutOfBoundsException. A missing key throws IllegalStateException.
      if (intent.hasExtra(key))
        return _victimType.getEnumConstants()[intent.getIntExtra(key, -1)];
      
      throw new IllegalStateException();
    }

    public T from(Bundle args) {
      return from(_name, args);
    }

    public T from(String key, Bundle args) {
      if (args.containsKey(key))
        return _victimType.getEnumConstants()[args.getInt(key, -1)];
      
      throw new IllegalStateException();
    }
  }

  public static class Serializer<T extends Enum<T>> extends Deserializer<T> {

    private T _victim;
    
    /**
     * Creates a type-safe wrapper for serializing enums.
     */
    public Serializer(T victim) {
      // getClass() on a constant that has its own body returns an anonymous subclass, so the
      // declaring class is used to keep the default key equal to deserialize(EnumType.class).
      super(victim.getDeclaringClass());
      _victim = victim;
    }
    
    public void to(Intent intent) {
      to(_name, intent);
    }
    
    public void to(String key, Intent intent) {
      intent.putExtra(key, _victim.ordinal());
    }
    
    public void to(Bundle args) {
      to(_name, args);
    }
    
    public void to(String key, Bundle args) {
      args.putInt(key, _victim.ordinal());
    }
  }

  public static <T extends Enum<T>> Serializer<T> serialize(T victim) {
    return new Serializer<T>(victim);
  }
  
  public static <T extends Enum<T>> Deserializer<T> deserialize(Class<T> type) {
    return new Deserializer<T>(type);
  }

}
