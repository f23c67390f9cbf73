package com.elnoro.stompbox

var myJson = "[{\"foo\": \"bar\"},{\"foo\": \"biz\"}]";
val myJson2 = "\n" +
        "  [\n" +
        "  {\n" +
        "   \"userId\": 1,\n" +
        "   \"id\": 1,\n" +
        "   \"title\": \"sunt aut facere repellat provident occaecati excepturi optio \n" +
        "    reprehenderit\",\n" +
        "    \"body\": \"quia et suscipit\\nsuscipit recusandae consequuntur expedita\"\n" +
        "   }]\n" +
        "   "
/**
 * Built with this file's other top-level values, so the first access to any of them runs
 * PRPlayground's init.
 */
var myPlayground = PRPlayground()
