package com.welrera.pablo.pasos.utils;

import com.welrera.pablo.pasos.dto.ws.BoulderRoom;

import java.util.List;

/**
 * Búsquedas sobre listas de objetos del web service.
 */
public class ObjectSearch {

    private ObjectSearch() {
    }

    /**
     * Busca un rocódromo por su nombre
     * @param rooms lista de rocódromos
     * @param name nombre exacto del rocódromo
     * @return el primer rocódromo con ese nombre, o null si no hay ninguno
     */
    public static BoulderRoom searchBoulderRoom(List<BoulderRoom> rooms, String name) {
        if (rooms == null || name == null) {
            return null;
        }
        for (BoulderRoom room : rooms) {
            if (name.equals(room.getRoomname())) {
                return room;
            }
        }
        return null;
    }

    /**
     * Busca la posición de un rocódromo por su id
     * @param rooms lista de rocódromos
     * @param id id del rocódromo
     * @return posición empezando en 1 (la primera sala es 1), o 0 si no está
     */
    public static int searchBoulderRoom(List<BoulderRoom> rooms, Integer id) {
        if (rooms == null || id == null) {
            return 0;
        }
        for (int i = 0; i < rooms.size(); i++) {
            if (id.equals(rooms.get(i).getId())) {
                return i + 1;
            }
        }
        return 0;
    }
}
