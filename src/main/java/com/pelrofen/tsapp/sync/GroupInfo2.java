/*
 * Parses CRLF-separated key=value text into a group name and description; keys other than Name and
 * Description are read but ignored.
 */
package com.pelrofen.tsapp.sync;

public class GroupInfo2 {
	String name;	
	String description;		
	public static GroupInfo2 parse(String content){
		String lines[] = content.split("\r\n");
		GroupInfo2 gi = new GroupInfo2();
		for(String line: lines){
			// Splitting on every "=" keeps only the text before a second one: "Name=a=b" yields
			// "a".
			String[] es = line.split("=");
			String field = es[0];
			String value = "";
			if(es.length>1){
				value = es[1];
			}
			if("Version".equals(field)){
			}else if("Name".equals(field)){
				gi.name = value;
			}else if("Photo-Android".equals(field)){
			}else if("Color".equals(field)){
			}else if("Description".equals(field)){
				gi.description = value;
				// Turns literal backslash-n sequences back into real newlines.
				gi.description = gi.description.replace("\\n", "\n");
			}
		}
		return gi;
	}
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Group:{name:").append(name).append("}");
		return sb.toString();
	}
}
