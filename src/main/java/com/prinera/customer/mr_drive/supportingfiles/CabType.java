/*
 * Holds a cab category's id, name and two image references; only the name and the normal image can
 * be read back, which is what CabTypeAdapter reads.
 */
package com.prinera.customer.mr_drive.supportingfiles;

public class CabType {
    private String id;
    private String name;
    private String image;
    private String selectedimage;

    public CabType(String id, String name, String image, String selectedimage) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.selectedimage = selectedimage;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
