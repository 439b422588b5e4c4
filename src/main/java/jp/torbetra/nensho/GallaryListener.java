/*
 * Callback that removes the gallery page fragment; GallaryActivity implements it by finding the
 * fragment by its tag.
 */
package jp.torbetra.nensho;

public interface GallaryListener {

    void removeGallary();
}
