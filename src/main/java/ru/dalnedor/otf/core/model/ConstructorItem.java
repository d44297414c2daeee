/*
 * Models a configurable product as a list of Section objects, each holding SectionCell options.
 * computeTotalSum walks every selected cell to price the current choices, and clone builds a new
 * item with fresh Section and SectionCell objects so that editing the copy leaves the source's
 * lists untouched. tempIdProduct and count carry no @Expose, so they live only in memory, and
 * every construction path sets them itself. getSectionsList and setSectionsList keep the list
 * non-null, so the loops in computeTotalSum and clone can iterate without null checks.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConstructorItem implements Cloneable {
    @Expose @SerializedName("id")
    private int id;
    /**
     * Not exposed to Gson. Each constructor sets it to a random value from 0 to 9999998, and clone
     * uses any int, so two items can share a value.
     */
    private int tempIdProduct;

    @Expose @SerializedName("name")
    private String name;
    @Expose @SerializedName("textStart")
    private String textStart;
    @Expose @SerializedName("textEnd")
    private String textEnd;
    @Expose @SerializedName("imgUrl")
    private String imgUrl;
    @Expose @SerializedName("categoryItems")
    private List<Section> sectionsList;
    /**
     * Not exposed, and both constructors reset it to 1. computeTotalSum does not multiply by it,
     * so any quantity factor has to be applied by the caller.
     */
    private int count = 1;
    /**
     * Read from the JSON key selectedCategory. It holds -1 when the item is built with the no-arg
     * constructor.
     */
    @Expose
    @SerializedName("selectedCategory")
    private int indexSectionForName;

    public ConstructorItem() {
        this.id = -1;
        this.name = "";
        this.textStart = "";
        this.textEnd = "";
        this.imgUrl = "";
        this.indexSectionForName = -1;
        this.count = 1;
        this.tempIdProduct = (new Random()).nextInt(9999999);
        // Passing null makes the setter install a new empty list, so the item starts with zero
        // sections rather than a null field.
        setSectionsList(null);
    }

    public ConstructorItem(int id, String name, String textStart, String textEnd, String imgUrl, int indexSectionForName, List<Section> sectionsList) {
        this.id = id;
        this.name = name;
        this.textStart = textStart;
        this.textEnd = textEnd;
        this.imgUrl = imgUrl;
        this.indexSectionForName = indexSectionForName;
        this.count = 1;
        this.tempIdProduct = (new Random()).nextInt(9999999);
        setSectionsList(sectionsList);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTempIdProduct() {
        return tempIdProduct;
    }

    public void setTempIdProduct(int tempIdProduct) {
        this.tempIdProduct = tempIdProduct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextStart() {
        return textStart;
    }

    public void setTextStart(String textStart) {
        this.textStart = textStart;
    }

    public String getTextEnd() {
        return textEnd;
    }

    public void setTextEnd(String textEnd) {
        this.textEnd = textEnd;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIndexSectionForName() {
        return indexSectionForName;
    }

    public void setIndexSectionForName(int indexSectionForName) {
        this.indexSectionForName = indexSectionForName;
    }

    /**
     * Never returns null: a null field is replaced by a new empty list, which is stored, so
     * sections added to the returned list stay on the item.
     */
    public List<Section> getSectionsList() {
        if (this.sectionsList == null) {
            this.sectionsList = new ArrayList<>();
        }
        return sectionsList;
    }

    /**
     * A non-null list is stored by reference, so later changes the caller makes to that list show
     * up in this item.
     */
    public void setSectionsList(List<Section> sectionsList) {
        if (sectionsList == null) {
            this.sectionsList = new ArrayList<>();
        } else {
            this.sectionsList = sectionsList;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sums over every section and every cell, counting only cells with isSelected true. Example: a
     * selected type 1 cell priced 100 and a selected type 3 cell priced 50 with countProduct 3
     * give 100 + 50 * 3 = 250. An item with no sections returns 0.
     */
    public int computeTotalSum() {
        int sum = 0;
        for (Section section: getSectionsList()) {
            for (SectionCell cell: section.getCellsListOfSection()) {
                if (cell.isSelected()) {
                    //Типы 1 и 2 - цена один раз, тип 3 - цена умножается на количество
                    switch (cell.getTypeCell()) {
                        case 1:
                        case 2:
                            sum += cell.getPrice();
                            break;
                        case 3:
                            sum += (cell.getPrice() * cell.getCountProduct());
                            break;
                    }
                }
            }
        }
        return sum;
    }//END METHOD COMPUTE TOTAL SUM

    /**
     * Starts from the no-arg constructor, so count stays at 1 whatever this item holds, and only
     * the fields set below come from the source.
     */
    @Override
    public ConstructorItem clone() {
        ConstructorItem clonedObject = new ConstructorItem();

        clonedObject.setId(getId());
        clonedObject.setName(getName());
        clonedObject.setTextStart(getTextStart());
        clonedObject.setTextEnd(getTextEnd());
        clonedObject.setImgUrl(getImgUrl());
        clonedObject.setIndexSectionForName(getIndexSectionForName());
        // Gives the copy a new random id from the full int range, negatives included, so it can be
        // told apart from its source.
        clonedObject.setTempIdProduct(new Random().nextInt());

        //*****************************************************
        //Копируем секции
        //*****************************************************
        clonedObject.setSectionsList(new ArrayList<Section>());

        for (Section sectionSource: getSectionsList()) {
            // Only id, name and required are copied into the new section.
            Section sectionDestination = new Section();

            sectionDestination.setId(sectionSource.getId());
            sectionDestination.setName(sectionSource.getName());
            sectionDestination.setRequired(sectionSource.isRequired());

            //Создаем новый список для ячеек новой секции
            sectionDestination.setCellsListOfSection(new ArrayList<SectionCell>());

            //**************************************************
            //Копируем ячейки
            //**************************************************
            for (SectionCell cellSource: sectionSource.getCellsListOfSection()) {
                // Each cell is rebuilt from the properties listed below, and selection state and
                // per-cell quantity are not among them.
                SectionCell cellDest = new SectionCell();

                cellDest.setId(cellSource.getId());
                cellDest.setName(cellSource.getName());
                cellDest.setDescription(cellSource.getDescription());
                cellDest.setTypeCell(cellSource.getTypeCell());
                cellDest.setPrice(cellSource.getPrice());
                cellDest.setClickableCell(cellSource.isClickableCell());
                cellDest.setMultipleSelect(cellSource.isMultipleSelect());
                cellDest.setMultipleValues(cellSource.isMultipleValues());
                cellDest.setParentSection(cellSource.getParentSection());

                //Добавляем ячейку-получатель в лист ячеек новой секции-получателя
                sectionDestination.getCellsListOfSection().add(cellDest);
            }//END FOR

            //**************************************************
            //Добавляем в лист секций элемента
            //**************************************************
            clonedObject.getSectionsList().add(sectionDestination);
        }//END FOR

        return clonedObject;
    }//END METHOD CLONE

    @Override
    public String toString() {
        // Leaves out sectionsList, so the printed text never shows sections or cells.
        return "ConstructorItem{" +
                "id=" + id +
                ", tempIdProduct=" + tempIdProduct +
                ", name='" + name + '\'' +
                ", textStart='" + textStart + '\'' +
                ", textEnd='" + textEnd + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", count=" + count +
                ", indexSectionForName=" + indexSectionForName +
                '}';
    }
}
