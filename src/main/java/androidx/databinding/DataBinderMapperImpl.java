package androidx.databinding;

/**
 * The root mapper DataBindingUtil loads by name; it hands the app's layouts to the app's mapper,
 * which adds the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private, so only code in androidx.databinding creates it.
   */
  DataBinderMapperImpl() {
    addMapper(new lv.inpass.edlusapp.DataBinderMapperImpl());
  }
}
