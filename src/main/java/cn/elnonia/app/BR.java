package cn.elnonia.app;

/**
 * DataBinding data binding name resolution helper.
 */
public class BR {
    /**
     * _all is id 0, the only key in DataBinderMapperImpl's BR lookup.
     */
    public static final int _all = 0;
}
