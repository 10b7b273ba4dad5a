/*
 * Holds one contact card as public string fields and flattens it into text, either joined by /#/
 * or one field per line.
 */
package com.zenmerel.model;

import java.io.Serializable;

public class MyCard implements Serializable {
    public String name, til, div, cor, adr, zip, fix, tel, phs, fax, email, uri, mobiles;
    public int from;

    @Override
    public String toString() {
        // Fields keep a fixed order with mobiles after phs and from last; a null field prints as
        // null.
        return name + "/#/" + til + "/#/" + div + "/#/" + cor + "/#/" + adr + "/#/" + zip + "/#/" + fix + "/#/" + tel + "/#/" + phs + "/#/" + mobiles + "/#/" + fax + "/#/" + email + "/#/" + uri + "/#/" + from;
    }

    // Drops null fields after the first and puts each remaining field on its own line.
    public String toStringSend() {
        // Leaves out from; line breaks are CRLF.
        return (name + "/#/" + til + "/#/" + div + "/#/" + cor + "/#/" + adr + "/#/" + zip + "/#/" + fix + "/#/" + tel + "/#/" + phs + "/#/" + mobiles + "/#/" + fax + "/#/" + email + "/#/" + uri).replace("/#/null","").replace("/#/","\r\n");
    }
}
