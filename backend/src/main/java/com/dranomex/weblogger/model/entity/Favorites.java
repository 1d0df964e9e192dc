/*
 * Maps rows of the FAVORITES table to a JPA entity holding a name and a URL, both in non-null
 * columns. The annotations sit on the getters, so JPA accesses state through properties.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FAVORITES")
public class Favorites implements Serializable {

    static final long serialVersionUID = -2762847628484352101L;
    private Long favoriteId;
    private String name;
    private String url;

    public Favorites() {
    }

    /**
     * With IDENTITY, the database generates the key on insert, so favoriteId stays null on a new
     * entity until the row is written.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "FAVORITE_ID", unique = true, nullable = false)
    public Long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(Long favoriteId) {
        this.favoriteId = favoriteId;
    }

    @Column(name = "NAME", nullable = false)
    public String getName() {
        return name;
    }

    public void setName(String description) {
        this.name = description;
    }

    @Column(name = "URL", nullable = false)
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
