package jcf.xml.marshaller.model;

/**
 * <p> Description : CrudBean 엔티티를 방문하기 위한 Visitor 기본 클래스.</p>
 */
public class ModelVisitor{
	/**
	 * Does nothing by default. Subclasses override it to act on each entity passed to accept.
	 */
	public void visitEntity(CrudBean bean){}
}
