// Stand-in for ImagePicker's ImageItem (com.lzy.imagepicker 0.6.x), which the registries don't serve.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
