package androidx.databinding;

/**
 * The mapper DataBindingUtil loads; the data-binding compiler would generate it. It hands on to
 * the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.solrivex.light.DataBinderMapperImpl());
    }
}
