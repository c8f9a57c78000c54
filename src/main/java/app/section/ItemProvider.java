package app.section;

public interface ItemProvider {

  Object get(int position);

  int size();
}
