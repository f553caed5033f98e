/*
 * Holds one seed as a public name string and content string, filled by the only constructor; there
 * is no no-argument form.
 */
package com.sd.quantum.ble.gaia.data;

/**
 * Seed列表值
 */
public class SeedItem {

  public String seed_name;
  public String seed_content;

  public SeedItem(String seed_name, String seed_content) {
    this.seed_name = seed_name;
    this.seed_content = seed_content;
  }

  @Override
  public String toString() {
    return "SeedItem{" +
        "seed_name='" + seed_name + '\'' +
        ", seed_content='" + seed_content + '\'' +
        '}';
  }
}
