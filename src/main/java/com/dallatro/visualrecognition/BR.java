package com.dallatro.visualrecognition;

/**
 * Binding variable ids, as the data binding compiler generates them: the same ids the mapper's
 * InnerBrLookup names. 0 ("_all") is the id a LiveData change reports.
 */
public class BR {
  public static final int _all = 0;

  public static final int appViewModel = 1;

  public static final int viewModel = 2;
}
