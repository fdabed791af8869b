package androidx.databinding;

/**
 * Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler
 * generates into the app: the mapper DataBindingUtil loads, holding the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dallatro.visualrecognition.DataBinderMapperImpl());
    }
}
