// Stand-in for the Mojang API that McSkinImportActivity reads: the user name look-up, the session
// server's profile (with its base64 "textures" property) and the texture download. It answers
// from the PNG files in skins/classic and skins/slim, each named by its user name.
const crypto = require('crypto');
const express = require('express');
const fs = require('fs');
const path = require('path');

const SKINS = path.join(__dirname, 'skins');

function findSkin(name) {
  for (const model of ['classic', 'slim']) {
    const dir = path.join(SKINS, model);
    const file = fs.readdirSync(dir).find((f) => f.toLowerCase() === `${String(name).toLowerCase()}.png`);
    if (file) {
      const userName = path.basename(file, '.png');
      return { userName, model, file: path.join(dir, file), id: profileId(userName) };
    }
  }
  return null;
}

function findById(id) {
  for (const model of ['classic', 'slim']) {
    for (const file of fs.readdirSync(path.join(SKINS, model))) {
      const skin = findSkin(path.basename(file, '.png'));
      if (skin.id === id) return skin;
    }
  }
  return null;
}

const profileId = (userName) => crypto.createHash('md5').update(userName.toLowerCase()).digest('hex');

module.exports = function mojang(baseUrl) {
  const router = express.Router();

  // An unknown name gets no content, as the real service answers it.
  router.get('/users/profiles/minecraft/:name', (req, res) => {
    const skin = findSkin(req.params.name);
    if (!skin) return res.status(204).end();
    res.json({ id: skin.id, name: skin.userName });
  });

  router.get('/session/minecraft/profile/:id', (req, res) => {
    const skin = findById(req.params.id);
    if (!skin) return res.status(204).end();
    const SKIN = { url: `${baseUrl}/mojang/textures/${encodeURIComponent(skin.userName)}.png` };
    if (skin.model === 'slim') SKIN.metadata = { model: 'slim' };
    const textures = { timestamp: Date.now(), profileId: skin.id, profileName: skin.userName, textures: { SKIN } };
    res.json({
      id: skin.id,
      name: skin.userName,
      properties: [{ name: 'textures', value: Buffer.from(JSON.stringify(textures)).toString('base64') }],
    });
  });

  router.get('/textures/:file', (req, res) => {
    const skin = findSkin(path.basename(req.params.file, '.png'));
    if (!skin) return res.status(404).end();
    res.type('png').sendFile(skin.file);
  });

  return router;
};
