/*
 * Holds one store item: its display name, the product id used to open its Amazon page, its price
 * text and its image resource.
 */
package com.quanerex.scrabble.classicwords;

public class Product {
    public String _name, _asin, _price;
    public int _imageResId;

    public Product(String name, String asin, String price, int imageResId) {
        _name = name;
        _asin = asin;
        _price = price;
        _imageResId = imageResId;
    }
}
