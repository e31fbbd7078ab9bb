/*
 * Base entity holding a one-letter CRUD flag that starts as "R" and can be cleared to an empty
 * string; accept passes the bean to a ModelVisitor.
 */
package jcf.xml.marshaller.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> Description : Entity Bean의 Parent Class.</p>
 */
public class CrudBean{
	
	public static final String CREATE  = "C";
	public static final String RETRIVE = "R";
	public static final String UPDATE  = "U";
	public static final String DELETE  = "D";
	public static final String NONE    = "N";
	
	private String crud = "R";
	List crudList = new ArrayList();

	public String getCrud() {
		return crud;
	}
	public void setCrud(String crud) {
		this.crud = crud;
	}
	public void reset(){
		this.crud = "" ;
	}
	public static boolean isSameCrud(CrudBean bean , String crud){
		// Only the first letters are compared, so a cleared flag or an empty argument throws
		// StringIndexOutOfBoundsException.
		return bean.crud.substring(0,1).equals(crud.substring(0,1)) ;
	}
	public void accept(ModelVisitor visitor){
		visitor.visitEntity(this);
	}
}
