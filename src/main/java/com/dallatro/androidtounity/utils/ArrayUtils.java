package com.dallatro.androidtounity.utils;

/**
 * A safe array handle tools.
 */
public class ArrayUtils {

  /**
   * Instantiates a new array tools.
   */
  private ArrayUtils() {
    // Throwing here stops even a reflective call from creating an instance.
    throw new AssertionError();
  }

  /**
   * Gets last value for item on array with cycle
   *
   * @param <V>    the generic type
   * @param source the source
   * @param value  the value
   * @param cycle  the cycle
   * @return last value for item
   */
  public static <V> V getLast(final V[] source, final V value, final boolean cycle) {
    return getLast(source, value, null, cycle);
  }

  /**
   * Gets last value for item on array with cycle default value
   *
   * @param <V>          the generic type
   * @param source       the source
   * @param value        the value
   * @param mDefault     the default value
   * @param cycle        the cycle
   * @return the last value for item
   */
  public static <V> V getLast(final V[] source, final V value, final V mDefault, final boolean cycle) {
    // A null or empty array returns the default rather than throwing, unlike the int and long
    // overloads.
    if (isEmpty(source)) {
      return mDefault;
    }

    int currentIndex = -1;
    for (int i = 0; i < source.length; i++) {
      V item = source[i];
      // Only the first match counts, so with duplicates the neighbour of the earliest one is
      // returned.
      if (ObjectUtils.isEquals(value, item)) {
        currentIndex = i;
        break;
      }
    }

    if (currentIndex == -1) {
      return mDefault;
    }

    if (currentIndex == 0) {
      // Example: source {a, b, c}, value a gives c when cycle is true, otherwise the default.
      return cycle ? source[source.length - 1] : mDefault;
    }

    return source[currentIndex - 1];
  }

  /**
   * Gets last value for item on array with cycle default value
   *
   * @param source the source
   * @param value  the value
   * @param mDefault     the default value
   * @param cycle  the cycle
   * @return the last value for item
   */
  public static int getLast(int[] source, final int value, final int mDefault, final boolean cycle) {
    // Empty input throws here, although the generic overload would return the default.
    if (source.length == 0) {
      throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    Integer[] sourceObjs = ObjectUtils.transformIntArray(source);
    Integer valueObjs = value;
    Integer defaultObjs = mDefault;
    // The boxed default is never null, so unboxing the result cannot fail.
    return getLast(sourceObjs, valueObjs, defaultObjs, cycle);
  }

  /**
   * Gets last value for item on array with cycle default value
   *
   * @param source the source
   * @param value  the value
   * @param mDefault     the default value
   * @param cycle  the cycle
   * @return the last value for item
   */
  public static long getLast(long[] source, final long value, final long mDefault, final boolean cycle) {
    if (source.length == 0) {
      throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    Long[] sourceObjs = ObjectUtils.transformLongArray(source);
    Long valueObjs = value;
    Long defaultObjs = mDefault;
    // The boxed default is never null, so unboxing the result cannot fail.
    return getLast(sourceObjs, valueObjs, defaultObjs, cycle);
  }

  /**
   * Gets next value for item on array with cycle
   *
   * @param <V>    the generic type
   * @param source the source
   * @param value  the value
   * @param cycle  the cycle
   * @return the next value for item
   */
  public static <V> V getNext(final V[] source, final V value, final boolean cycle) {
    return getNext(source, value, null, cycle);
  }

  /**
   * Gets next value for item on array with cycle default value
   *
   * @param <V>          the generic type
   * @param source       the source
   * @param value        the value
   * @param mDefault     the default value
   * @param cycle        the cycle
   * @return the next value for item
   */
  public static <V> V getNext(final V[] source, final V value, final V mDefault, final boolean cycle) {
    if (isEmpty(source)) {
      return mDefault;
    }

    int currentIndex = -1;
    for (int i = 0; i < source.length; i++) {
      V item = source[i];
      if (ObjectUtils.isEquals(value, item)) {
        currentIndex = i;
        break;
      }
    }

    if (currentIndex == -1) {
      return mDefault;
    }

    if (currentIndex == source.length - 1) {
      // Example: source {a, b, c}, value c gives a when cycle is true, otherwise the default.
      return cycle ? source[0] : mDefault;
    }

    return source[currentIndex + 1];
  }

  /**
   * Gets next value for item on array with cycle default value
   *
   * @param source the source
   * @param value  the value
   * @param mDefault     the default value
   * @param cycle  the cycle
   * @return the next value for item
   */
  public static int getNext(int[] source, final int value, final int mDefault, final boolean cycle) {
    // Empty input throws here, although the generic overload would return the default.
    if (source.length == 0) {
      throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    Integer[] sourceObjs = ObjectUtils.transformIntArray(source);
    Integer valueObjs = value;
    Integer defaultObjs = mDefault;
    // The boxed default is never null, so unboxing the result cannot fail.
    return getNext(sourceObjs, valueObjs, defaultObjs, cycle);
  }

  /**
   * Gets next value for item on array with cycle default value
   *
   * @param source the source
   * @param value  the value
   * @param mDefault     the default value
   * @param cycle  the cycle
   * @return the next value for item
   */
  public static long getNext(long[] source, final long value, final long mDefault, final boolean cycle) {
    if (source.length == 0) {
      throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    Long[] sourceObjs = ObjectUtils.transformLongArray(source);
    Long valueObjs = value;
    Long defaultObjs = mDefault;

    return getNext(sourceObjs, valueObjs, defaultObjs, cycle);
  }

  /**
   * Checks if array is empty.
   *
   * @param <V>   the generic type
   * @param array the array
   * @return true, if is empty
   */
  public static <V> boolean isEmpty(final V[] array) {
    return (array == null || array.length == 0);
  }

}
